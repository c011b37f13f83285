package com.brivitor.framework;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;

import java.util.HashMap;

import app.device.JsonUtils;
import cloudgame.CloudGamePlatform;

/**
 * The region's own services: events, sign-in and pay of the cloud-game platform, and the safe
 * area the game may draw in.
 */
public class RegionHandler
{
    private Activity activity;

    /**
     * Keeps the activity whose window the safe area is measured on.
     */
    public void init(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Sends the event to the cloud-game platform and returns its reply ("" when it has none).
     */
    public String responseEvent(String event, String data)
    {
        return CloudGamePlatform.sendEvent(event, data);
    }

    /**
     * Narrows the game's safe area (pixels, origin at the bottom left) so that it keeps clear of
     * the display cutout's safe insets, and returns it as JSON with x, y, w and h.
     */
    public String fixSafeArea(float x, float y, float w, float h)
    {
        Activity current = activity != null ? activity : Utils.getCurrentActivity();
        Display display = current.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        float left = x, bottom = y, right = x + w, top = y + h;
        DisplayCutout cutout = Build.VERSION.SDK_INT >= 29 ? display.getCutout() : null;
        if (cutout != null)
        {
            left = Math.max(left, cutout.getSafeInsetLeft());
            bottom = Math.max(bottom, cutout.getSafeInsetBottom());
            right = Math.min(right, metrics.widthPixels - cutout.getSafeInsetRight());
            top = Math.min(top, metrics.heightPixels - cutout.getSafeInsetTop());
        }
        HashMap area = new HashMap();
        area.put("x", left);
        area.put("y", bottom);
        area.put("w", Math.max(0, right - left));
        area.put("h", Math.max(0, top - bottom));
        return JsonUtils.mapToJson(area);
    }

    /**
     * The pay result reaches the game as "DidFinishWechatCloudPay".
     */
    public void billingBuy(final String id, String orderInfo)
    {
        CloudGamePlatform.pay(id, orderInfo, new CloudGamePlatform.Callback()
        {
            @Override
            public void onResult(int code, String data)
            {
                sendResult("DidFinishWechatCloudPay", id, code, data);
            }
        });
    }

    /**
     * The sign-in result reaches the game as "DidFinishWechatCloudLogin".
     */
    public void login(final String type)
    {
        CloudGamePlatform.login(type, new CloudGamePlatform.Callback()
        {
            @Override
            public void onResult(int code, String data)
            {
                sendResult("DidFinishWechatCloudLogin", type, code, data);
            }
        });
    }

    private static void sendResult(String message, String request, int code, String data)
    {
        HashMap result = new HashMap();
        result.put("request", request);
        result.put("code", code);
        result.put("data", data);
        Utils.sendMessage(message, result);
    }
}
