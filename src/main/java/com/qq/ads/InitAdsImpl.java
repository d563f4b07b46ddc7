package com.qq.ads;

import com.qq.tools.obtainconfig.configBean.AdsList;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.savedata.Util_CommPrefers;

import java.util.Locale;

/**
 * Holds the configured ads entry of each aggregator. The getters hand out the same objects as
 * the fields, so the placement ids that AllInitAdsImpl swaps in reach the ad classes.
 */
public class InitAdsImpl {

    static AdsList maxAdlist;
    static AdsList admobAdlist;
    static AdsList toponAdlist;

    /**
     * Sorts the configured ads entries by type. The TopOn app id goes to the preference that
     * ToponInitAdsImpl reads. An entry of another type is ignored; a missing type stays null.
     */
    public static void initAdsList() {
        for (AdsList adsList : ConfigurationList.getJsonRootBean().getAds().getList()) {
            switch (adsList.getType().toLowerCase(Locale.ROOT)) {
                case "max":
                    maxAdlist = adsList;
                    break;
                case "admob":
                    admobAdlist = adsList;
                    break;
                case "topon":
                    toponAdlist = adsList;
                    Util_CommPrefers.saveStringByKey("topon_appid", adsList.getAppId());
                    break;
            }
        }
    }

    public static AdsList getMaxAdlistAdlist() {
        return maxAdlist;
    }

    public static AdsList getAdmobAdlist() {
        return admobAdlist;
    }

    public static AdsList getToponAdlist() {
        return toponAdlist;
    }
}
