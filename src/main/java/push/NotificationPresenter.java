package push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brivitor.framework.notification.core.ApplicationLauncherFromNotification;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.AppInfo;
import app.device.Logger;

/**
 * Posts a notification for a push payload; tapping it opens ApplicationLauncherFromNotification
 * with the payload.
 */
public class NotificationPresenter
{
    private final Context context;

    public NotificationPresenter(Context context)
    {
        this.context = context;
    }

    /**
     * The same payload replaces its earlier notification, as the id is made from it.
     */
    public void show(JSONObject payload, boolean remote)
    {
        show(payload, remote, payload.toString().hashCode());
    }

    /**
     * Posted under id, which replaces an earlier notification with that id. Title and text come
     * from the payload keys the config names; without a title the app label is shown.
     */
    public void show(JSONObject payload, boolean remote, int id)
    {
        try
        {
            JSONObject config = NotificationConfig.load(context);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = config.getString("channel-id");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                String channelName = context.getString(AppInfo.getResourceId(context, config.getString("channel-name"), "string"));
                manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
            }
            String data = payload.toString();
            Intent intent = new Intent(context, ApplicationLauncherFromNotification.class);
            intent.putExtra("notification-data", data);
            intent.putExtra("is-remote-notification", remote);
            PendingIntent tap = PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(AppInfo.getResourceId(context, config.getString("small-icon"), "drawable"))
                    .setContentTitle(payload.optString(config.getString("content-title"), AppInfo.getAppLabel(context)))
                    .setContentText(payload.optString(config.getString("content-text")))
                    .setContentIntent(tap)
                    .setAutoCancel(true)
                    .build();
            manager.notify(id, notification);
            Logger.debug("SPGF.NOTIFICATION", "shown notification " + id + ": " + data);
        }
        catch (JSONException e)
        {
            Logger.error("SPGF.NOTIFICATION", "notification not shown: " + e.getLocalizedMessage());
        }
    }
}
