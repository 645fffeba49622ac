/*
 * Shows a one-button alert telling the player that the game needs a network connection; each
 * openDialog call builds and shows a new alert on the stored context.
 */
package com.ixdavel.logoquiz.football.representations;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Tells the player that there is no internet connection; its button closes it.
 */
public class InternetDialog {

    private final Context context;

    public InternetDialog(Context context) {
        this.context = context;
    }

    public void openDialog() {
        new AlertDialog.Builder(context)
                .setMessage("No internet connection. Connect to Wi-Fi or mobile data to play.")
                .setPositiveButton("OK", null)
                .show();
    }
}
