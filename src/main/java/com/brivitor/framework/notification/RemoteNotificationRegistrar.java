/*
 * Lazily creates one registrar that picks the first remote notification service reporting itself
 * available from those the current provider creates. The registrar registers with that service as
 * its callback. The registrar then reports the result to the app as a named message: a success
 * message carries the registration id and a failure message carries the error text. When no
 * service is available, each call logs an error and does nothing.
 */
package com.brivitor.framework.notification;

import com.brivitor.framework.Utils;

import java.util.Iterator;
import java.util.List;

import push.PushNotificationPayload;
import push.RegistrationCallback;
import push.RemoteNotificationService;
import app.device.Logger;

public class RemoteNotificationRegistrar implements RegistrationCallback {

    public static RemoteNotificationRegistrar instance = null;
    /**
     * Static and set only by findNotificationService. It stays null when no candidate is
     * available.
     */
    public static RemoteNotificationService service = null;

    /**
     * A null registrationId counts as failure, and then the errorMessage is sent in its place.
     */
    public static void sendRegistrationResult(PushNotificationPayload data) {
        Logger.debug("SPGF.NOTIFICATION","Received registration id: " + data.registrationId);
        if (data.registrationId == null) {
            Utils.sendMessage("DidFailToRegisterRemoteNotifications",data.errorMessage);
        } else {
            Utils.sendMessage("DidRegisterRemoteNotification",data.registrationId);
        }
    }

    /**
     * The first call creates the instance and runs the service lookup once.
     */
    public static RemoteNotificationRegistrar getInstance() {
        if (instance == null) {
            instance = new RemoteNotificationRegistrar();
            instance.findNotificationService();
        }
        return instance;
    }

    public final void findNotificationService() {
        Logger.debug("SPGF.NOTIFICATION","checking for available Notification service...");
        // The order of the provider's array sets priority, and the loop stops at the first service
        // that is available.
        List<RemoteNotificationService> services = java.util.Arrays.asList(Utils.getCurrentProvider().createRemoteNotificationServices());
        Iterator<RemoteNotificationService> it = services.iterator();
        while (it.hasNext()) {
            RemoteNotificationService newService = it.next();
            if (newService.isAvailable()) {
                service = newService;
                break;
            }
        }
        if (service != null) {
            Logger.debug("SPGF.NOTIFICATION", "Found Notification Service " + service.getClass().getSimpleName());
        } else {
            Logger.error("SPGF.NOTIFICATION","No remote notification service found!");
        }
    }

    public final boolean hasService() {
        if (service == null) {
            Logger.error("SPGF.NOTIFICATION","No Remote Notification Service Available");
            return false;
        }
        return true;
    }

    public void registerWithService(String projectNumber[]) {
        if (hasService()) {
            // The callback is set before register so the result comes back through
            // onRegistrationResult.
            service.setCallback(this);
            service.register(projectNumber);
        }
    }

    public void unregisterFromService() {
        if (hasService()) {
            service.unregister();
        }
    }

    @Override
    public void onRegistrationResult(PushNotificationPayload data) {
        sendRegistrationResult(data);
    }
}
