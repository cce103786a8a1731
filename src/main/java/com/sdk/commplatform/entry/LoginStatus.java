package com.sdk.commplatform.entry;

/**
 * Whether the player is signed in, and how.
 */
public enum LoginStatus {
    /**
     * Code that treats any sign-in alike must accept both AccountLogin and GuestLogin.
     */
    NotLogin,
    AccountLogin,
    GuestLogin
}
