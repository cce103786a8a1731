package com.elrotec.plugable.api.game.model;

/**
 * Whether the player is signed in, and how.
 */
public enum LoginStatus {
    /**
     * Guest sign-in is kept apart from account sign-in.
     */
    NotLogin,
    AccountLogin,
    GuestLogin
}
