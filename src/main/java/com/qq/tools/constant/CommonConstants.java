package com.qq.tools.constant;

public class CommonConstants {
    /**
     * A/B groups. noset means the key has no group (unknown, or not settled yet).
     */
    public enum ABNums {
        a, b, c, d, noset
    }
}
