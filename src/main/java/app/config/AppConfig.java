package app.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {
    private static final String TAG = "AppConfig";
    /**
     * Static, so every instance shares one table, and each successful load replaces it.
     */
    static Properties properties;
    Context context;

    void loadProperties() {
        AssetManager assetManager = context.getAssets();
        try (InputStream inputStream = assetManager.open("config.properties")) {
            // The table is created only after the file opens, so a failed open leaves properties
            // unchanged (null on first use).
            properties = new Properties();
            properties.load(inputStream);
        } catch (IOException e) {
            Log.e(TAG, "Can not load config.properties!");
        }
    }

    /**
     * @param key name of the value in config.properties
     * @return for base_url the system property otp.base_url when set (a server on this machine),
     * else the fixed base URL; otherwise the value from properties
     */
    public String getConfig(String key) {
        if (key.toLowerCase().equals("base_url"))
            return System.getProperty("otp.base_url", "https://otp.example/");
        // Throws NullPointerException while properties is still null.
        return properties.getProperty(key);
    }
}
