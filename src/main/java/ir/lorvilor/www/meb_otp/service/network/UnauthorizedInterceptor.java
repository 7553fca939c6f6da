package ir.lorvilor.www.meb_otp.service.network;

import android.content.Context;
import android.content.Intent;

import ir.lorvilor.www.meb_otp.ui.AppController;
import ir.lorvilor.www.meb_otp.ui.splashscreen.SplashScreenActivity_;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * A 401 answer means the session's token is unknown or expired: the app starts again at the
 * splash with IS_UNAUTHORIZED, which the login screen shows as an expired session. The answer
 * itself still goes back to the caller, whose RestTemplate raises it as an error.
 */
public class UnauthorizedInterceptor implements ClientHttpRequestInterceptor {

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        ClientHttpResponse response = execution.execute(request, body);
        Context context = AppController.appContext;
        if (response.getStatusCode() == HttpStatus.UNAUTHORIZED && context != null) {
            Intent intent = new Intent(context, SplashScreenActivity_.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("IS_UNAUTHORIZED", true);
            context.startActivity(intent);
        }
        return response;
    }
}
