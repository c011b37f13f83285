package breadcrumbs;

/**
 * Takes the handler that should receive breadcrumb events.
 */
public interface BreadcrumbRegistrar {
    void registerBreadcrumbHandler(BreadcrumbHandler handler);
}
