package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

import standin.AdNetworks;

/**
 * Stand-in for Unity's player: no engine runs. It keeps every message sent to the engine as
 * "gameObject.method(message)" and logs it under tag "StandIn".
 */
public class UnityPlayer {
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        messages.add(gameObject + "." + methodName + "(" + message + ")");
        AdNetworks.log("UnityPlayer.UnitySendMessage " + gameObject + "." + methodName + " " + message);
    }
}
