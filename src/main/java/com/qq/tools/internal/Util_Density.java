package com.qq.tools.internal;

import android.content.Context;
import android.content.res.Configuration;

public class Util_Density {

    /**
     * A large or bigger screen counts as a tablet.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
