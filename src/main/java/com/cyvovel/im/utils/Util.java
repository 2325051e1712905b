package com.cyvovel.im.utils;

import android.util.Patterns;

/**
 * Small helpers shared by the screens.
 */
public class Util {

    /**
     * The text of a failure, as a dialog shows it: its message, or its type when it has none.
     */
    public static String formatException(Exception exception) {
        String message = exception.getLocalizedMessage();
        return message != null ? message : exception.getClass().getSimpleName();
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
