package com.LorreLio.potobase.state;

/**
 * Process-wide flags of what the user has been shown.
 */
public final class AppState {
    /**
     * Set once the onboarding question about the user has been shown.
     */
    public static boolean userInfoShown;

    private AppState() {
    }
}
