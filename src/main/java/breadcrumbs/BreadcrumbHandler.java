package breadcrumbs;

/**
 * The caller's receiver for breadcrumb events, handed to a BreadcrumbRegistrar.
 */
public interface BreadcrumbHandler {
}
