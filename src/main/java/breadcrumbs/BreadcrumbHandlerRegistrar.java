/*
 * A BreadcrumbRegistrar that registers nothing: each handler passed in is discarded, and a fixed
 * message is logged through CrashlyticsLogger.
 */
package breadcrumbs;

import logging.CrashlyticsLogger;

public class BreadcrumbHandlerRegistrar implements BreadcrumbRegistrar {
    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler handler) {
        CrashlyticsLogger.getLogger().log("Could not register handler for breadcrumbs events.");
    }
}
