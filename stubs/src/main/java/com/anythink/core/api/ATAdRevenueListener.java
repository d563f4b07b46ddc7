// Stand-in for the AnyThink (TopOn) SDK's ATAdRevenueListener: the paid event of a shown ad; the
// ATAdInfo carries its eCPM, so the revenue of the impression is eCPM / 1000.
package com.anythink.core.api;

public interface ATAdRevenueListener {
    void onAdRevenuePaid(ATAdInfo adInfo);
}
