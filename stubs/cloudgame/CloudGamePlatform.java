// Stand-in for the cloud-game platform's client on its host (no SDK of it is served and its real
// package is not known here): game events, sign-in and pay go through the host to the player's
// own device. No host session runs here, so an event gets the reply the host has for it (none
// unless a test's own call puts one in hostReplies), and sign-in and pay end cancelled.
package cloudgame;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CloudGamePlatform
{
    public static final int ERROR = -1;
    public static final int CANCELLED = -2;

    public interface Callback
    {
        void onResult(int code, String data);
    }

    /** Each event sent to the host, as "event data". */
    public static final List<String> sentEvents = new ArrayList<>();
    public static final Map<String, String> hostReplies = new HashMap<>();

    public static String sendEvent(String event, String data)
    {
        sentEvents.add(event + " " + data);
        Log.i("CloudGame", "event " + event + ": " + data);
        String reply = hostReplies.get(event);
        return reply == null ? "" : reply;
    }

    /** Only the platform's virtual WeChat account can sign in. */
    public static void login(String type, Callback callback)
    {
        if ("wechat_virtual".equals(type))
            callback.onResult(CANCELLED, type);
        else
            callback.onResult(ERROR, "unsupported login type " + type);
    }

    public static void pay(String productId, String orderInfo, Callback callback)
    {
        if (orderInfo == null || orderInfo.isEmpty())
            callback.onResult(ERROR, "no order for " + productId);
        else
            callback.onResult(CANCELLED, productId);
    }
}
