/*
 * Converts between JSON and Android or Java containers: key names out of a JSONObject, Bundles
 * into JSONObjects with org.json, and lists or maps into JSON text with Gson.
 */
package app.device;

import android.os.Bundle;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtils
{
    static public String[] getKeyNames(JSONObject jsonObject)
    {
        JSONArray keys = jsonObject.names();
        // An object with no keys has null names(), so an empty array is returned instead.
        if (keys == null)
            return new String[0];
        String[] keyStrings = new String[keys.length()];
        for (int i = 0, count = keys.length(); i < count; i++)
        {
            try
            {
                keyStrings[i] = keys.getString(i);
            }
            catch (JSONException e)
            {
                // A key that fails to read leaves a null slot in the result array.
                e.printStackTrace();
            }
        }
        return keyStrings;
    }

    public static String listToJson(ArrayList list)
    {
        Gson gson = null;
        String json = "";
        // A null list gives an empty string rather than the text null, as mapToJson does for a
        // null map.
        if (list != null)
        {
            gson = new Gson();
            json = gson.toJson(list);
        }
        return json;
    }

    public static JSONObject bundleToJson(Bundle data)
    {
        JSONObject json = new JSONObject();
        Object value;
        for (String key : data.keySet())
        {
            value = data.get(key);
            try
            {
                // A key whose value JSONObject rejects, such as a non-finite double, is logged and
                // skipped, and the loop goes on with the remaining keys.
                json.put(key, value);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Logger.error("SPGF",
                        "Exception while entering key " + key);
            }
        }
        return json;
    }

    public static String mapToJson(HashMap map)
    {
        Gson gson = null;
        String json = "";
        if (map != null)
        {
            gson = new Gson();
            json = gson.toJson(map);
        }
        return json;
    }
}
