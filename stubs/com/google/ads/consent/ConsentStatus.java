package com.google.ads.consent;

/**
 * Stand-in for the ads consent SDK's status.
 */
public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
