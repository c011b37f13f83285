package com.brivitor.framework;

import billingapi.BillingService;
import push.RemoteNotificationService;
import sns.GameService;

/**
 * Supplies the store, push and sign-in services; the current activity is the provider.
 */
public interface ServiceProvider
{
    BillingService createBillingService();

    RemoteNotificationService[] createRemoteNotificationServices();

    GameService createGameService();
}
