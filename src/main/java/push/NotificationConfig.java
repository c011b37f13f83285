package push;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notification settings, shipped as an asset: the channel id, the resource names of the
 * channel name and small icon, and the payload keys that hold the title ("content-title") and the
 * text ("content-text").
 */
public abstract class NotificationConfig
{
    private static final String ASSET = "notification_config.json";

    public static JSONObject load(Context context) throws JSONException
    {
        try
        {
            InputStream in = context.getAssets().open(ASSET);
            try
            {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            throw new JSONException("cannot read " + ASSET + ": " + e.getLocalizedMessage());
        }
    }
}
