package callbacks;

/**
 * Told by KeyboardVisibilityMonitor when the soft keyboard shows or hides.
 */
public interface VisibilityListener
{
    void onVisibilityChanged(boolean visible);
}
