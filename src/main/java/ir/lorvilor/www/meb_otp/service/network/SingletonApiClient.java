package ir.lorvilor.www.meb_otp.service.network;

import android.content.Context;

import app.config.AppConfigHolder;
import app.session.SessionPrefs;

import ir.lorvilor.www.meb_otp.cryptography.OtpCryptoImpl;

/**
 * The one ApiClient of the process, bound to the application context (a new application, as a
 * host that starts the app again in one JVM makes, gets a new client). The server root is
 * AppConfig's base_url without its trailing "/".
 */
public final class SingletonApiClient extends ApiClient {

    private static SingletonApiClient instance;
    private Context appContext;

    private SingletonApiClient() {
    }

    public static synchronized SingletonApiClient getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            SingletonApiClient client = new SingletonApiClient();
            client.appContext = appContext;
            client.prefs = new SessionPrefs(appContext);
            client.crypto = OtpCryptoImpl.create(appContext, client);
            String baseUrl = AppConfigHolder.getInstance(appContext).getConfig("base_url");
            client.restClient = new IRestApiCall_(appContext);
            client.restClient.setRootUrl(baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl);
            instance = client;
        }
        return instance;
    }
}
