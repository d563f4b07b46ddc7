/*
 * Bridges to the MSA OAID SDK. loadMsaOaId calls JLibrary.InitEntry with the application. initOAID
 * starts the helper with a listener whose OnSupport callback logs the OAID and then calls
 * onOaIdSuccess.
 */
package com.qq.control;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.qq.control.Interface.InitOaidResult;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;

/**
 * Loads the MSA OAID SDK (CN builds). Its answer, supported or not, is what releases the delayed
 * attribution and ads init.
 */
public class QQSDKOaid {
    private static final String TAG = "QQSDKOaid";
    private static QQSDKOaid mInstance;

    public static QQSDKOaid instance() {
        if (mInstance == null) {
            mInstance = new QQSDKOaid();
        }
        return mInstance;
    }

    public void loadMsaOaId() {
        JLibrary.InitEntry(ToolsUtil.getApplication());
    }

    public void initOAID(InitOaidResult result) {
        int code = MdidSdkHelper.InitSdk(ToolsUtil.getApplication(), true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                // A null supplier is logged as an empty OAID instead of being dereferenced.
                Util_Loggers.LogE(TAG, "OAID isSupport=" + isSupport + " oaid=" + (supplier != null ? supplier.getOAID() : ""));
                // Called for supported and unsupported devices alike. The result must not be null,
                // because it is called without a check.
                result.onOaIdSuccess();
            }
        });
        // The InitSdk return code is only logged and is not acted on here.
        Util_Loggers.LogE(TAG, "MSA InitSdk code=" + code);
    }
}
