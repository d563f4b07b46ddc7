package com.google.firebase;

import android.content.Context;

import standin.AdNetworks;

/**
 * Stand-in for Firebase: it only keeps the context it was initialized with and logs the call
 * under tag "StandIn".
 */
public class FirebaseApp {
    private static FirebaseApp instance;

    public final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context);
        AdNetworks.log("FirebaseApp.initializeApp");
        return instance;
    }
}
