package standin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in settings shared by the ad SDK stand-ins in stubs/ (Google Mobile Ads, AppLovin MAX,
 * AnyThink/TopOn): the eCPM each network fills with, the networks set to fail, and the consent
 * answer. Not a real SDK: it lets a run choose which network wins.
 */
public final class AdNetworks {
    public static final String TAG = "StandIn";
    /** eCPM in USD per network: "admob", "max", "topon". */
    public static final Map<String, Double> ECPM = new ConcurrentHashMap<>();
    /** Networks whose loads fail. */
    public static final Set<String> FAILING = ConcurrentHashMap.newKeySet();
    /** The user is in the EEA; consent is then required and the form closes at once. */
    public static volatile boolean consentRequired = false;

    static {
        reset();
    }

    private AdNetworks() {
    }

    public static void reset() {
        ECPM.put("max", 3.0);
        ECPM.put("topon", 2.0);
        ECPM.put("admob", 1.0);
        FAILING.clear();
        consentRequired = false;
    }

    public static double ecpm(String network) {
        Double value = ECPM.get(network);
        return value == null ? 0 : value;
    }

    /** A load for this network and ad unit fails. */
    public static boolean fails(String network, String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty() || FAILING.contains(network);
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
