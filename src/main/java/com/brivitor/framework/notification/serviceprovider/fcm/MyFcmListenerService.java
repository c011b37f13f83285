/*
 * Receives Firebase Cloud Messaging messages and new tokens. A data message carrying
 * "af-uinstall-tracking" is dropped. Other messages are turned into JSON from the intent extras
 * and shown through NotificationPresenter in one of two cases. The first is a message extra, which
 * is also copied under a configured key. The second is a non-empty payload whose project equals
 * "8". A refreshed token goes to Flavor and to AppsFlyer for uninstall measurement.
 */
package com.brivitor.framework.notification.serviceprovider.fcm;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brivitor.framework.Flavor;

import org.json.JSONException;
import org.json.JSONObject;

import push.NotificationConfig;
import push.NotificationPresenter;
import app.device.JsonUtils;
import app.device.Logger;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final boolean DEBUG = true;
    private static final String TAG = "MyFcmListenerService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with that data key are skipped without showing anything.
        if (!remoteMessage.getData().containsKey("af-uinstall-tracking")){
            String project = remoteMessage.toIntent().getExtras().getString("project");
            String message = remoteMessage.toIntent().getExtras().getString("message");
            Logger.debug("SPGF.NOTIFICATION","MyFcmListener receive something");
            // When a message extra exists, it is also stored under the key named by the config's
            // "content-text". With content-text "body" and message "Hi", the JSON gets body =
            // "Hi".
            if(message != null){
                Logger.debug("SPGF.NOTIFICATION","receive aihelp push " + message);
                NotificationPresenter presenter = new NotificationPresenter(this);
                JSONObject jsonExtras = JsonUtils.bundleToJson(remoteMessage.toIntent().getExtras());
                try{
                    JSONObject config = NotificationConfig.load(this);
                    String messageKey = config.getString("content-text");
                    jsonExtras.put(messageKey, message);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                presenter.show(jsonExtras, true);
            }else if (!remoteMessage.toIntent().getExtras().isEmpty() && project != null && project.equals("8")){
                Logger.debug("SPGF.NOTIFICATION","receive google push");
                NotificationPresenter presenter = new NotificationPresenter(this);
                JSONObject jsonExtras = JsonUtils.bundleToJson(remoteMessage.toIntent().getExtras());
                presenter.show(jsonExtras, true);
            }
        }
    }


    @Override
    public void onNewToken(String token) {
        Logger.debug("SPGF.NOTIFICATION","Refreshed token: " + token);
        // The token is passed on with null as the second argument.
        Flavor.sendNotificationToken(token, null);

		/*
		 * Save token to AppsFlyer
		 * The token is required for Uninstall Measurement feature.
		 */
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

}
