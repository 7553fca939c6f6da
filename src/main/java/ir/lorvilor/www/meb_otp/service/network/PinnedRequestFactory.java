/*
 * Builds one SSL socket factory when the object is created and gives it to every https connection
 * the REST client opens. create puts the platform trust manager, the pinning check and the TLS 1.2
 * wrapper together. The pins are read once, in create, so a changed certificate_pins takes effect
 * only in a new factory.
 */
package ir.lorvilor.www.meb_otp.service.network;

import android.content.Context;
import android.util.Base64;

import app.config.AppConfigHolder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * The request factory of the REST client. An https connection must pass the platform's trust
 * check and, when config.properties lists certificate_pins (base64 SHA-256 of a certificate's
 * public key, comma-separated), carry one of those keys in its chain; TLS 1.2 is enabled on its
 * sockets. A plain http connection (a server on this machine) passes through unchanged.
 */
public class PinnedRequestFactory extends SimpleClientHttpRequestFactory {

    private final SSLSocketFactory socketFactory;

    private PinnedRequestFactory(SSLSocketFactory socketFactory) {
        this.socketFactory = socketFactory;
        // Timeouts are in milliseconds: 15 s to connect and 30 s to read. After that the call
        // fails with an exception instead of waiting longer.
        setConnectTimeout(15000);
        setReadTimeout(30000);
    }

    public static ClientHttpRequestFactory create(Context context) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's installed CA certificates. The
            // first manager it returns is taken as the X509 one.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager platform = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, new TrustManager[]{new PinningTrustManager(platform, readPins(context))}, null);
            return new PinnedRequestFactory(new TlsSocketFactory(sslContext.getSocketFactory()));
        } catch (GeneralSecurityException e) {
            // A platform without TLS 1.2 or the default trust algorithm stops create with an
            // unchecked exception. create never falls back to an unpinned factory.
            throw new IllegalStateException("TLS is not available", e);
        }
    }

    private static Set<String> readPins(Context context) {
        Set<String> pins = new HashSet<>();
        String configured = null;
        try {
            configured = AppConfigHolder.getInstance(context).getConfig("certificate_pins");
        } catch (NullPointerException noConfig) {
            // config.properties could not be read: no pins
        }
        // Entries are trimmed and blanks dropped, so " a, ,b " gives {a, b}. An empty set turns
        // pinning off in checkServerTrusted.
        if (configured != null)
            for (String pin : configured.split(","))
                if (!pin.trim().isEmpty())
                    pins.add(pin.trim());
        return pins;
    }

    @Override
    protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
        // The factory is set before super.prepareConnection, so it is in place before the
        // connection opens and shakes hands.
        if (connection instanceof HttpsURLConnection)
            ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
        super.prepareConnection(connection, httpMethod);
    }

    private static class PinningTrustManager implements X509TrustManager {
        private final X509TrustManager platform;
        private final Set<String> pins;

        PinningTrustManager(X509TrustManager platform, Set<String> pins) {
            this.platform = platform;
            this.pins = pins;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The platform check runs first and throws on an untrusted chain. Pins can only narrow
            // what the platform already accepts.
            platform.checkServerTrusted(chain, authType);
            if (pins.isEmpty())
                return;
            try {
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                for (X509Certificate certificate : chain) {
                    // Each hash covers the certificate's encoded public key, not the whole
                    // certificate, so a renewed certificate with the same key still matches. Any
                    // certificate in the chain, leaf or CA, may match. digest resets the
                    // MessageDigest, so one instance serves the whole loop.
                    String pin = Base64.encodeToString(sha256.digest(certificate.getPublicKey().getEncoded()), Base64.NO_WRAP);
                    if (pins.contains(pin))
                        return;
                }
            } catch (GeneralSecurityException e) {
                // If SHA-256 is missing, the handshake fails instead of skipping the pin check.
                throw new CertificateException(e);
            }
            // Reached only when pins are set and no certificate in the chain matched one.
            throw new CertificateException("The server's certificate is not pinned");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
        }
    }
}
