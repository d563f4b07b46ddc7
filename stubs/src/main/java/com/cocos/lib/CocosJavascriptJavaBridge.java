package com.cocos.lib;

import java.util.ArrayList;
import java.util.List;

import standin.AdNetworks;

/**
 * Stand-in for the Cocos JavaScript bridge: no script engine runs. It keeps every script it is
 * given and logs it under tag "StandIn".
 */
public class CocosJavascriptJavaBridge {
    public static final List<String> scripts = new ArrayList<>();

    public static void evalString(String script) {
        scripts.add(script);
        AdNetworks.log("CocosJavascriptJavaBridge.evalString " + script);
    }
}
