// Stand-in for the AnyThink (TopOn) SDK's AdError: the code and description of a failed load or
// show, as the ad stand-ins in com.anythink.*.api report them.
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
