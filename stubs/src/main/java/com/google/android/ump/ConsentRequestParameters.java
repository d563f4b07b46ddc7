package com.google.android.ump;

/**
 * Stand-in for Google's User Messaging Platform (not the real SDK): the parameters of a consent
 * update, which carry nothing.
 */
public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
