package com.pelmevan.confidentid.fido;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * The addresses of the servers beside the relying party: the configuration gateway ("cidgwconfig"), the theme
 * server ("theme_server") and the marketing images ("mkt_url"). They come from assets/cidm.properties; a setting
 * of the same name in the default preferences takes their place.
 */
public class CidmNotification {

    public static String getCfgProperty(String key, Context context) {
        String setting = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        if (setting != null) {
            return setting;
        }
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("cidm.properties")) {
            properties.load(in);
        } catch (Exception e) {
            return null;
        }
        return properties.getProperty(key);
    }
}
