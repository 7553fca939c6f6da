/*
 * Implements IRestApiCall over a Spring RestTemplate that is configured once per instance. The
 * constructor limits body conversion to Gson and plain strings, adds UnauthorizedInterceptor and
 * installs the request factory from PinnedRequestFactory.create. Each call concatenates rootUrl
 * with a fixed path and POSTs the request model as the body; captcha is the exception, a GET with
 * URL variables. Each call then returns the deserialized body. RestTemplate is synchronous, so
 * callers block until the reply arrives. Its default error handler, which is not replaced here,
 * turns 4xx and 5xx statuses into exceptions.
 */
package ir.lorvilor.www.meb_otp.service.network;

import android.content.Context;
import android.media.Image;

import ir.lorvilor.www.meb_otp.service.network.model.ActivateCardRequest;
import ir.lorvilor.www.meb_otp.service.network.model.ActivateCardResponse;
import ir.lorvilor.www.meb_otp.service.network.model.ActivateIbOtpRequest;
import ir.lorvilor.www.meb_otp.service.network.model.ActivateIbOtpResponse;
import ir.lorvilor.www.meb_otp.service.network.model.ActivateRequest;
import ir.lorvilor.www.meb_otp.service.network.model.ActivateResponse;
import ir.lorvilor.www.meb_otp.service.network.model.AppVerRequest;
import ir.lorvilor.www.meb_otp.service.network.model.AppVerResponse;
import ir.lorvilor.www.meb_otp.service.network.model.BadLoginRequest;
import ir.lorvilor.www.meb_otp.service.network.model.BadLoginResponse;
import ir.lorvilor.www.meb_otp.service.network.model.CardsRequest;
import ir.lorvilor.www.meb_otp.service.network.model.CardsResponse;
import ir.lorvilor.www.meb_otp.service.network.model.ChangeLocalPassRequest;
import ir.lorvilor.www.meb_otp.service.network.model.ChangeLocalPassResponse;
import ir.lorvilor.www.meb_otp.service.network.model.LoginRequest;
import ir.lorvilor.www.meb_otp.service.network.model.LoginResponse;
import ir.lorvilor.www.meb_otp.service.network.model.PinRequest;
import ir.lorvilor.www.meb_otp.service.network.model.PinResponse;
import ir.lorvilor.www.meb_otp.service.network.model.RegisterRequest;
import ir.lorvilor.www.meb_otp.service.network.model.RegisterResponse;
import ir.lorvilor.www.meb_otp.service.network.model.ReqVerifySMSRequest;
import ir.lorvilor.www.meb_otp.service.network.model.ReqVerifySMSResponse;
import ir.lorvilor.www.meb_otp.service.network.model.SetLocalPassRequest;
import ir.lorvilor.www.meb_otp.service.network.model.SetLocalPassResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class IRestApiCall_
    implements IRestApiCall
{

    /**
     * Stays empty until setRootUrl runs, so until then each URL is only the bare path, such as
     * '/mobile/loginOTP'.
     */
    private String rootUrl = "";
    /**
     * Each instance owns its own RestTemplate, and the constructor changes its converter and
     * interceptor lists, so configuration is per instance.
     */
    private RestTemplate restTemplate = new RestTemplate();

    public IRestApiCall_(Context context) {
        // Clearing drops RestTemplate's default converters, so only the two added below are
        // consulted, in list order. Gson handles the request and response models, and String
        // handles text bodies.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        // Replacing the interceptor list with an empty one leaves UnauthorizedInterceptor as the
        // only interceptor.
        restTemplate.setInterceptors(new ArrayList<>());
        restTemplate.getInterceptors().add(new UnauthorizedInterceptor());
        // The Context is used only here, to build the request factory through which this template
        // opens every connection.
        restTemplate.setRequestFactory(PinnedRequestFactory.create(context));
    }

    public ActivateResponse activateAccount(ActivateRequest mActivateRequest) {
                HttpEntity<Object> httpRequestEntity = new HttpEntity<Object>(mActivateRequest);
                // exchange writes the request as JSON through the Gson converter and reads
                // ActivateResponse from the reply. getBody returns null when the reply has no
                // body.
                HttpEntity<ActivateResponse> httpEntity = restTemplate.exchange(rootUrl.concat("/register/activateOTP"), HttpMethod.POST, httpRequestEntity, ActivateResponse .class);
                return httpEntity.getBody();
    }

    public ActivateCardResponse activateCard(ActivateCardRequest mActivateCardReq) {
                HttpEntity<Object> httpRequestEntity = new HttpEntity<Object>(mActivateCardReq);
                // Posts to the /mobile group of endpoints, whereas account activation goes to
                // /register.
                HttpEntity<ActivateCardResponse> httpEntity = restTemplate.exchange(rootUrl.concat("/mobile/activateCardOTP"), HttpMethod.POST, httpRequestEntity, ActivateCardResponse .class);
                return httpEntity.getBody();
    }

    public ActivateIbOtpResponse activateIbOTP(ActivateIbOtpRequest activateIbOtpRequest) {
        HttpEntity<Object> httpRequestEntity = new HttpEntity<Object>(activateIbOtpRequest);
        // Uses the same POST-and-unwrap steps as activateAccount, aimed at the
        // /register/activateIbOTP path.
        HttpEntity<ActivateIbOtpResponse> httpEntity = restTemplate.exchange(rootUrl.concat("/register/activateIbOTP"), HttpMethod.POST, httpRequestEntity, ActivateIbOtpResponse .class);
        return httpEntity.getBody();
    }
    
    public BadLoginResponse badLogin(BadLoginRequest mBadLoginReq) {
                HttpEntity<Object> httpRequestEntity = new HttpEntity<Object>(mBadLoginReq);
                HttpEntity<BadLoginResponse> httpEntity = restTemplate.exchange(rootUrl.concat("/mobile/badLoginOTP"), HttpMethod.POST, httpRequestEntity, BadLoginResponse .class);
                return httpEntity.getBody();
    }

    public ChangeLocalPassResponse changeLocalPassOTP(ChangeLocalPassRequest changeLocalPassReq) {
                HttpEntity<Object> httpRequestEntity = new HttpEntity<Object>(changeLocalPassReq);
                HttpEntity<ChangeLocalPassResponse> httpEntity = restTemplate.exchange(rootUrl.concat("/mobile/changeLocalPassOTP"), HttpMethod.POST, httpRequestEntity, ChangeLocalPassResponse .class);
                return httpEntity.getBody();
    }

    public AppVerResponse checkAppVer(AppVerRequest mAppVerRequest) {
                HttpEntity<Object> httpRequestEntity = new HttpEntity<Object>(mAppVerRequest);
                HttpEntity<AppVerResponse> httpEntity = restTemplate.exchange(rootUrl.concat("/mobile/checkAppVerOTP"), HttpMethod.POST, httpRequestEntity, AppVerResponse .class);
                return httpEntity.getBody();
    }

    public ReqVerifySMSResponse doLogout(BadLoginRequest request) {
        HttpEntity<Object> httpRequestEntity = new HttpEntity<Object>(request);
        // Sends a BadLoginRequest body as badLogin does, but to the logout path. It reads the
        // reply as ReqVerifySMSResponse, the same type reqVerifySMS returns.
        HttpEntity<ReqVerifySMSResponse> httpEntity = restTemplate.exchange(rootUrl.concat("/mobile/logoutOTP"), HttpMethod.POST, httpRequestEntity, ReqVerifySMSResponse.class);
        return httpEntity.getBody();
    }

    public Image getCaptcha(String uuid, String lang) {
        // RestTemplate fills {uuid} and {lang} in the template from this map by name and
        // percent-encodes the values. For example, a uuid of 'ab 12' becomes 'ab%2012' in the
        // path.
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
                urlVariables.put("lang", lang);
                urlVariables.put("uuid", uuid);
                // With a null entity the GET carries no body and no extra headers.
                HttpEntity<?>httpRequestEntity = null;
                // This is the only call that uses GET and the exchange overload taking a variables
                // map; its result is unwrapped through getBody like the others.
                HttpEntity<Image> httpEntity = restTemplate.exchange(rootUrl.concat("/captcha/OTP/{uuid}?lang={lang}"), HttpMethod.GET, httpRequestEntity, Image .class, urlVariables);
                return httpEntity.getBody();
            }

    public CardsResponse getCards(CardsRequest mCardsRequest) {
                HttpEntity<Object> httpRequestEntity = new HttpEntity<Object>(mCardsRequest);
                HttpEntity<CardsResponse> httpEntity = restTemplate.exchange(rootUrl.concat("/mobile/getCardsOTP"), HttpMethod.POST, httpRequestEntity, CardsResponse .class);
                return httpEntity.getBody();
    }

    public PinResponse getOTPPin(PinRequest mPinReq) {
                HttpEntity<Object> httpRequestEntity = new HttpEntity<Object>(mPinReq);
                HttpEntity<PinResponse> httpEntity = restTemplate.exchange(rootUrl.concat("/mobile/getPinOTP"), HttpMethod.POST, httpRequestEntity, PinResponse .class);
                return httpEntity.getBody();
    }

    public LoginResponse login(LoginRequest login) {
                HttpEntity<Object> httpRequestEntity = new HttpEntity<Object>(login);
                // As with every call here, a 4xx or 5xx reply throws from exchange before getBody
                // is reached. A null return therefore means a successful reply with no body.
                HttpEntity<LoginResponse> httpEntity = restTemplate.exchange(rootUrl.concat("/mobile/loginOTP"), HttpMethod.POST, httpRequestEntity, LoginResponse .class);
                return httpEntity.getBody();
    }

    public RegisterResponse register(RegisterRequest registerRequest) {
        HttpEntity<Object> httpRequestEntity = new HttpEntity<Object>(registerRequest);
        // Registration is the third /register endpoint, next to the two activation calls.
        HttpEntity<RegisterResponse> httpEntity = restTemplate.exchange(rootUrl.concat("/register/indexOTP"), HttpMethod.POST, httpRequestEntity, RegisterResponse .class);
                return httpEntity.getBody();
    }

    public ReqVerifySMSResponse reqVerifySMS(ReqVerifySMSRequest mReqVerifySMSRequest) {
                HttpEntity<Object> httpRequestEntity = new HttpEntity<Object>(mReqVerifySMSRequest);
                HttpEntity<ReqVerifySMSResponse> httpEntity = restTemplate.exchange(rootUrl.concat("/mobile/reqVerifyOTP"), HttpMethod.POST, httpRequestEntity, ReqVerifySMSResponse .class);
                return httpEntity.getBody();
    }

    public SetLocalPassResponse setLocalPassOTP(SetLocalPassRequest setLocalPassReq) {
                HttpEntity<Object> httpRequestEntity = new HttpEntity<Object>(setLocalPassReq);
                HttpEntity<SetLocalPassResponse> httpEntity = restTemplate.exchange(rootUrl.concat("/mobile/setLocalPassOTP"), HttpMethod.POST, httpRequestEntity, SetLocalPassResponse .class);
                return httpEntity.getBody();
    }

    /**
     * Replaces the root for all later calls on this instance; a call already in flight keeps the
     * URL it built.
     */
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

}
