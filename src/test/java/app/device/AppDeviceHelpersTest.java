/*
 * Robolectric tests that pin the behaviour of the app.device helpers against the app's resources.
 * They cover AppInfo's folders, label, package and resource lookup, the density conversion, the
 * JSON and string helpers, and KeyboardVisibilityMonitor, which must tell each registered listener
 * once per change of keyboard visibility.
 */
package app.device;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.graphics.Rect;
import android.view.View;


import com.brivitor.titan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import callbacks.VisibilityListener;

@RunWith(RobolectricTestRunner.class)
public class AppDeviceHelpersTest
{
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void appInfoResolvesFoldersLabelsAndResources()
    {
        File sub = AppInfo.getFilesSubdir(ctx, "saves");
        assertTrue(sub.isDirectory());
        assertEquals(ctx.getFilesDir(), sub.getParentFile());
        assertEquals("Titan", AppInfo.getAppLabel(ctx));
        // null, the empty string and the literal "null" all fall back to a folder named after the
        // app label.
        for (String empty : new String[] { null, "", "null" })
            assertEquals("Titan", AppInfo.getFilesSubdir(ctx, empty).getName());
        assertEquals("com.brivitor.titan", AppInfo.getAppPackageName(ctx));
        // The lookup is expected to drop the ".txt" extension, so "app_name.txt" resolves to the
        // app_name string, while an unknown name gives 0.
        assertEquals(R.string.app_name, AppInfo.getResourceId(ctx, "app_name.txt", "string"));
        assertEquals(0, AppInfo.getResourceId(ctx, "no_such_name", "string"));
        assertEquals("com.brivitor.titan.fileprovider", AppInfo.getFileProviderAuthority(ctx));
    }

    @Test
    public void dpToPxFollowsDensity()
    {
        // mdpi has a density of 1 and xhdpi a density of 2, so 100 dp becomes 100 and then 200
        // pixels; a new activity is set up after each qualifier change so that it picks up the
        // density.
        RuntimeEnvironment.setQualifiers("mdpi");
        assertEquals(100, DisplayUtils.dpToPx(Robolectric.setupActivity(Activity.class), 100));
        RuntimeEnvironment.setQualifiers("xhdpi");
        assertEquals(200, DisplayUtils.dpToPx(Robolectric.setupActivity(Activity.class), 100));
    }

    @Test
    public void jsonUtilsConvertsKeysListsMapsAndBundles() throws Exception
    {
        assertEquals(Arrays.asList("a"), Arrays.asList(JsonUtils.getKeyNames(new JSONObject("{\"a\":1}"))));
        assertEquals(0, JsonUtils.getKeyNames(new JSONObject()).length);
        // A null list or map converts to the empty string, not to "null" or "[]".
        assertEquals("", JsonUtils.listToJson(null));
        assertEquals("", JsonUtils.mapToJson(null));
        assertEquals("[\"x\",2]", JsonUtils.listToJson(new ArrayList(Arrays.asList("x", 2))));
        HashMap map = new HashMap();
        map.put("k", "v");
        assertEquals("{\"k\":\"v\"}", JsonUtils.mapToJson(map));

        Bundle bundle = new Bundle();
        bundle.putString("name", "hero");
        // JSONObject cannot hold NaN, and the conversion is expected to drop that key while
        // keeping the others.
        bundle.putDouble("bad", Double.NaN);
        bundle.putInt("level", 3);
        JSONObject json = JsonUtils.bundleToJson(bundle);
        assertFalse(json.has("bad"));
        assertEquals("hero", json.getString("name"));
        assertEquals(3, json.getInt("level"));
    }

    @Test
    public void stringUtilsRules()
    {
        // Only the text after the last dot is removed, so a name that is only an extension becomes
        // empty and a name without a dot stays as it is.
        assertEquals("a.b", StringUtils.stripExtension("a.b.png"));
        assertEquals("", StringUtils.stripExtension(".png"));
        assertEquals("plain", StringUtils.stripExtension("plain"));
        assertTrue(StringUtils.isNullOrEmpty(null));
        assertTrue(StringUtils.isNullOrEmpty(""));
        // The literal "null" counts as empty, as it did for the folder names above.
        assertTrue(StringUtils.isNullOrEmpty("null"));
        assertFalse(StringUtils.isNullOrEmpty("x"));
        // Elements of any type come back as strings, and malformed or empty input gives null
        // rather than an exception.
        assertArrayEquals(new String[] { "a", "1", "true" }, StringUtils.parseJsonArray("[\"a\",1,true]"));
        assertNull(StringUtils.parseJsonArray("[\"a\""));
        assertNull(StringUtils.parseJsonArray(""));
        assertEquals("$", StringUtils.getCurrencySymbol("USD"));
        assertEquals("", StringUtils.getCurrencySymbol("NOPE"));
    }

    @Test
    public void keyboardMonitorTellsEachListenerOnceAndOnlyOnChange()
    {
        final Rect frame = new Rect();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The overridden frame lets the test set the visible height that each layout pass reports.
        View content = new View(activity)
        {
            @Override
            public void getWindowVisibleDisplayFrame(Rect outRect)
            {
                outRect.set(frame);
            }
        };
        activity.setContentView(content);
        KeyboardVisibilityMonitor monitor = new KeyboardVisibilityMonitor(activity);
        final List<Boolean> told = new ArrayList<>();
        VisibilityListener listener = new VisibilityListener()
        {
            @Override
            public void onVisibilityChanged(boolean visible)
            {
                told.add(visible);
            }
        };
        monitor.addListener(listener);
        // The listener is added twice, yet the expected list still holds one call per change.
        monitor.addListener(listener);

        int height = 2000;
        View root = content.getRootView();
        root.layout(0, 0, 1000, height);
        int threshold = DisplayUtils.dpToPx(activity, monitor.thresholdDp);
        // A 10-pixel shortfall is expected to stay under the threshold, so nothing is reported.
        frame.set(0, 0, 1000, height - 10);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        // One pixel past the threshold counts as the keyboard being shown, and the second
        // identical layout must not report it again.
        frame.set(0, 0, 1000, height - threshold - 1);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        // Restoring the full height reports the keyboard hidden, which gives exactly [true,
        // false].
        frame.set(0, 0, 1000, height);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(Arrays.asList(true, false), told);
    }
}
