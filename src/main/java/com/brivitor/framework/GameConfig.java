package com.brivitor.framework;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import app.device.Logger;

/**
 * The game config shipped as the asset game_config.properties, read once from the current
 * context's assets.
 */
public abstract class GameConfig
{
    private static final String ASSET = "game_config.properties";

    private static Properties values;

    /**
     * An unknown key, or a config that cannot be read, gives "".
     */
    public static synchronized String GetConfigValue(String key)
    {
        if (values == null)
        {
            Properties loaded = new Properties();
            try
            {
                InputStream in = Utils.getCurrentContext().getAssets().open(ASSET);
                try
                {
                    loaded.load(in);
                }
                finally
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                Logger.error("SPGF.UTILS", "cannot read " + ASSET + ": " + e.getLocalizedMessage());
            }
            values = loaded;
        }
        return values.getProperty(key, "");
    }
}
