package com.brivitor.framework;

import com.brivitor.titan.R;

/**
 * String resources NativeUtils reads: the album folder that screenshots are saved into, and the
 * language code given for a Chinese device (simplified or traditional, by the device's locale).
 */
public abstract class StringIds
{
    public static final int SCREENSHOT_ALBUM = R.string.screenshot_album;
    public static final int CHINESE_LANGUAGE_CODE = R.string.chinese_language_code;
}
