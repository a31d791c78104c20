package com.k12.gatekeeper.utils;

/**
 *
 * @Extend Object.
 * Manage the variables and other stuffs for the Shared Preference.
 *
 * */
public class PrefsUtils {

    /* Private Constructor */
    private PrefsUtils() {
    }

    /**
     * This is public and non-final, so any class can reassign it, and the value is shared across
     * the app.
     */
    public static int CURRENT_ID    =       -123454;

}
