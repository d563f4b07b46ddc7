package com.google.android.ump;

/**
 * Stand-in for Google's User Messaging Platform (not the real SDK): a consent error.
 */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
