package ir.lorvilor.www.meb_otp.service.network;

import android.content.Context;

import app.session.SessionPrefs;
import app.session.UserSession;

import ir.lorvilor.www.meb_otp.cryptography.OtpCrypto;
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
import ir.lorvilor.www.meb_otp.service.network.model.BaseRequest;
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
import ir.lorvilor.www.meb_otp.util.AppVersion;

/**
 * The screens' single door to the bank's server. Each call fills the request's common fields
 * (uuid, token, language), calls the server through IRestApiCall and keeps or opens with OtpCrypto
 * what the answer carries. Calls block: callers run them on a background thread. Network failures
 * come out as RestClientException; server errors as a response whose code is not "0000".
 * SingletonApiClient builds the one instance of the process.
 */
public class ApiClient {

    static final String SUCCESS = "0000";

    IRestApiCall restClient;
    SessionPrefs prefs;
    OtpCrypto crypto;

    /**
     * The token of the current login; null before login and after logout.
     */
    private String token;
    private CardsResponse cachedCards;

    private <T extends BaseRequest> T fill(T request) {
        request.setUuid(prefs.uuid().get());
        request.setToken(token);
        request.setLang(prefs.locale().get());
        return request;
    }

    private static boolean isSuccess(ir.lorvilor.www.meb_otp.service.network.model.BaseResponse response) {
        return response != null && SUCCESS.equals(response.getErrorCode());
    }

    public AppVerResponse checkAppVersion() {
        return restClient.checkAppVer(fill(new AppVerRequest()));
    }

    /**
     * The server checks the captcha fetched with the stored uuid and the customer's credentials,
     * then sends the activation code by SMS.
     */
    public RegisterResponse register(RegisterRequest request) {
        return restClient.register(fill(request));
    }

    /**
     * Opens the server key of the register answer with the activation code, sends the client's
     * public key encrypted with it and keeps the session key of the answer. A code that cannot
     * open the server key sends a key the server cannot read, and the server answers with its
     * error.
     */
    public ActivateResponse activate(ActivateRequest request, RegisterResponse registerResponse) {
        String clientKey;
        try {
            crypto.storeServerPublicKey(registerResponse.getPublickey(), request.getActivationcode());
            clientKey = crypto.generateKeyPair();
        } catch (RuntimeException wrongCode) {
            prefs.serverPublicKey().put("");
            clientKey = crypto.generateKeyPair();
        }
        request.setPublickey(clientKey);
        fill(request).setUuid(registerResponse.getUuid());
        ActivateResponse response = restClient.activateAccount(request);
        if (isSuccess(response)) {
            prefs.uuid().put(registerResponse.getUuid());
            prefs.clientId().put(response.getClientNo());
            UserSession.getInstance().setUserId(response.getClientNo());
            UserSession.getInstance().setKeyBytes(crypto.decryptToBytes(response.getSessionkey()));
        }
        return response;
    }

    public SetLocalPassResponse setLocalPass(SetLocalPassRequest request) {
        return restClient.setLocalPassOTP(fill(request));
    }

    /**
     * Logs in with the local pass the caller put in AppVersion.localPass; keeps the token and the
     * fresh session key. The answer's otpKey stays closed: callers open it with the session key.
     */
    public LoginResponse login(Context context) {
        LoginRequest request = fill(new LoginRequest());
        request.setLocalPass(AppVersion.localPass);
        LoginResponse response = restClient.login(request);
        if (isSuccess(response)) {
            token = response.getToken();
            cachedCards = null;
            UserSession.getInstance().setUserId(response.getClientNo());
            UserSession.getInstance().setKeyBytes(crypto.decryptToBytes(response.getSessionkey()));
        }
        return response;
    }

    /**
     * Tells the server that the app password was typed wrong; the answer says whether the
     * registration is gone (shouldRegister).
     */
    public BadLoginResponse badLogin() {
        return restClient.badLogin(fill(new BadLoginRequest()));
    }

    public ReqVerifySMSResponse logout() {
        ReqVerifySMSResponse response = restClient.doLogout(fill(new BadLoginRequest()));
        if (isSuccess(response)) {
            token = null;
            cachedCards = null;
        }
        return response;
    }

    /**
     * The customer's cards, asked once and kept until clearCards, a new login or force.
     */
    public CardsResponse getCards(boolean force) {
        if (!force && cachedCards != null)
            return cachedCards;
        CardsResponse response = restClient.getCards(fill(new CardsRequest()));
        cachedCards = isSuccess(response) ? response : null;
        return response;
    }

    public void clearCards() {
        cachedCards = null;
    }

    /**
     * The PIN comes encrypted with the session key and is handed on opened.
     */
    public PinResponse getOtpPin(PinRequest request) {
        PinResponse response = restClient.getOTPPin(fill(request));
        if (isSuccess(response))
            response.setCode(crypto.decryptWithDefaultKey(response.getCode()));
        return response;
    }

    /**
     * Asks the server to send the SMS code that activateCard needs.
     */
    public ReqVerifySMSResponse reqVerifySMS(ReqVerifySMSRequest request) {
        return restClient.reqVerifySMS(fill(request));
    }

    public ActivateCardResponse activateCard(ActivateCardRequest request) {
        ActivateCardResponse response = restClient.activateCard(fill(request));
        if (isSuccess(response))
            cachedCards = null;
        return response;
    }

    /**
     * The internet-bank OTP key comes encrypted with the session key and is handed on opened; the
     * caller keeps it through the keystore.
     */
    public ActivateIbOtpResponse activateIbOTP() {
        ActivateIbOtpResponse response = restClient.activateIbOTP(fill(new ActivateIbOtpRequest()));
        if (isSuccess(response))
            response.setKey(crypto.decryptWithDefaultKey(response.getKey()));
        return response;
    }

    /**
     * Old and new local passes are checksums, as for setLocalPass.
     */
    public ChangeLocalPassResponse changeLocalPass(ChangeLocalPassRequest request) {
        return restClient.changeLocalPassOTP(fill(request));
    }
}
