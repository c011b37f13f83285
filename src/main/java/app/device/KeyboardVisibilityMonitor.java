/*
 * Detects the soft keyboard showing or hiding by watching global layout passes on the Activity's
 * first content child and notifying registered listeners on each change. The constructor creates
 * the listener list and attaches a layout listener, which compares the root view height with the
 * visible window frame; a gap larger than thresholdDp, converted to pixels, counts as visible.
 * Only transitions are reported, through dispatchVisibility and notifyListeners.
 */
package app.device;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.util.ArrayList;

import callbacks.VisibilityListener;

public class KeyboardVisibilityMonitor
{
    public ArrayList listeners;

    public final void notifyListeners(boolean visible)
    {
        for (int i = 0; i < this.listeners.size(); i++)
            ((VisibilityListener) this.listeners.get(i))
                    .onVisibilityChanged(visible);
    }

    public void addListener(VisibilityListener listener)
    {
        // contains uses equals, so registering the same listener twice leaves one entry and it is
        // notified once.
        if (!this.listeners.contains(listener))
            this.listeners.add(listener);
    }

    public void removeListener(VisibilityListener listener)
    {
        if (this.listeners.contains(listener))
            this.listeners.remove(listener);
    }

    public KeyboardVisibilityMonitor(final Activity activity)
    {
        listeners = new ArrayList();
        int softInputMode = activity.getWindow().getAttributes().softInputMode;
        // 0 leaves the mode unspecified. A mode other than ADJUST_RESIZE or 0 only logs a
        // warning; the listener is attached either way.
        if (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE != softInputMode && softInputMode != 0)
            Logger.warning("SPGF.UTILS",
                    "Need to set ADJUST_RESIZE to get the callbacks");
        attachLayoutListener(activity);
    }

    public final void attachLayoutListener(final Activity activity)
    {
        ViewGroup contentViewGroup = activity
                .findViewById(android.R.id.content);
        final View contentView = contentViewGroup.getChildAt(0);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {

            // Converted once when the listener is built, so 100 dp becomes 300 px at 480 dpi.
            private int thresholdPx = DisplayUtils.dpToPx(activity,
                    thresholdDp);
            // Starts false, so the first notification is a show event; a keyboard that is hidden
            // at startup is never reported.
            private boolean wasVisible = false;
            private final Rect visibleFrame = new Rect();

            @Override
            public void onGlobalLayout()
            {
                contentView.getWindowVisibleDisplayFrame(visibleFrame);
                int rootViewHeight = contentView.getRootView().getHeight();
                int visibleViewHeight = visibleFrame.height();
                int heightDiff = rootViewHeight - visibleViewHeight;
                // For example, a root of 2000 px and a visible frame of 1200 px give a gap of 800,
                // above 300, so the keyboard counts as visible.
                boolean visible = heightDiff > thresholdPx;
                if (visible != wasVisible)
                {
                    dispatchVisibility(KeyboardVisibilityMonitor.this, visible);
                    wasVisible = visible;
                }
            }
        };
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);
    }

    static public void dispatchVisibility(KeyboardVisibilityMonitor monitor,
            boolean visible)
    {
        monitor.notifyListeners(visible);
    }

    public final float thresholdDp = 100F;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
}
