package permission;

/**
 * Told once whether all requested permissions were granted.
 */
public interface PermissionCallback
{
    void onGranted();

    void onDenied();
}
