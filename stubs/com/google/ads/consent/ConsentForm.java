/*
 * load reports loaded at once; show displays nothing and never calls onConsentFormClosed, unlike
 * the SDK's network-loaded dialog.
 */
package com.google.ads.consent;

import android.content.Context;
import android.util.Log;

import java.net.URL;

/**
 * Stand-in for the ads consent SDK's form (the SDK is not served here): no network, loading
 * succeeds at once and showing only logs and opens the form.
 */
public class ConsentForm {

    private static final String TAG = "ConsentForm";

    private final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i(TAG, "load");
        listener.onConsentFormLoaded();
    }

    public void show() {
        Log.i(TAG, "show");
        listener.onConsentFormOpened();
    }

    public static class Builder {

        private ConsentFormListener listener;

        public Builder(Context context, URL privacyPolicy) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(listener);
        }
    }
}
