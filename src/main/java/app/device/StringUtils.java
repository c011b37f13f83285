/*
 * String helpers for extensions, emptiness checks, JSON array parsing and currency symbols, where
 * parse and lookup failures yield null or an empty string instead of an exception.
 */
package app.device;

import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class StringUtils
{
    static public String stripExtension(String str)
    {
        // Only the last dot counts, so "a.b.png" becomes "a.b" and ".hidden" becomes an empty
        // string.
        int pos = str.lastIndexOf('.');
        String strNoExt = str;
        if (pos >= 0)
            strNoExt = str.substring(0, pos);
        return strNoExt;
    }

    public static boolean isNullOrEmpty(String text)
    {
        // The literal text "null" counts as empty too.
        if (text == null || text.equals("") || text.equals("null"))
            return true;
        else
            return false;
    }

    public static String[] parseJsonArray(String jsonString)
    {
        String[] returnValues = null;
        // Null, empty or "null" input returns null, as does malformed JSON; a failure partway
        // leaves later slots null.
        if (isNullOrEmpty(jsonString))
            return null;
        try
        {
            JSONArray jsonArray = new JSONArray(jsonString);
            int length = jsonArray.length();
            returnValues = new String[length];
            for (int index = 0; index < length; index++)
            {
                String element = jsonArray.getString(index);
                returnValues[index] = new String(element);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Logger.error("SPGF",
                    "Error in parsing jsonString " + jsonString);
        }
        return returnValues;
    }

    public static String getCurrencySymbol(String currencyCode)
    {
        try
        {
            // Unknown or null codes throw and give an empty string.
            Currency currency = Currency.getInstance(currencyCode);
            return currency.getSymbol();
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
