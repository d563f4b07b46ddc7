package com.qq.tools;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Sends SDK messages to the game engine: to Cocos once setCocosCallBackOpen(true) was called,
 * else to Unity when its player is on the class path. The engine side holds an object named
 * ENGINE_OBJECT with one method per MethodName.
 */
public class AdsCallbackCenter {
    private static final String ENGINE_OBJECT = "QQSDKCallback";
    private static final String UNITY_PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";
    private static boolean cocosCallBackOpen = false;

    public enum MethodName {
        SetLogLevel,
        IapCallback
    }

    public static void setCocosCallBackOpen(boolean open) {
        cocosCallBackOpen = open;
    }

    public static boolean isUnity() {
        try {
            Class.forName(UNITY_PLAYER_CLASS_NAME);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void sendMessageComm(String methodName, String payload) {
        Util_Loggers.LogE("sendMessageComm " + methodName + " " + payload);
        if (cocosCallBackOpen) {
            String js = ENGINE_OBJECT + "." + methodName + "(" + JSONObject.quote(payload) + ")";
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(js);
                }
            });
        } else if (isUnity()) {
            UnityPlayer.UnitySendMessage(ENGINE_OBJECT, methodName, payload);
        } else {
            Util_Loggers.LogE("No game engine to send " + methodName + " to");
        }
    }
}
