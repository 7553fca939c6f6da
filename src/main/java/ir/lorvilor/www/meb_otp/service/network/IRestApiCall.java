/*
 * Declares one blocking call per backend endpoint, each taking a request model and returning its
 * response model, plus a captcha fetch keyed by uuid and language and a setter for the server
 * root. IRestApiCall_ implements every call as an HTTP exchange on a URL built from that root.
 * setRootUrl therefore has to run before any other call can reach the server.
 */
package ir.lorvilor.www.meb_otp.service.network;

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

public interface IRestApiCall {
    ActivateResponse activateAccount(ActivateRequest mActivateRequest);
    ActivateCardResponse activateCard(ActivateCardRequest mActivateCardReq);
    ActivateIbOtpResponse activateIbOTP(ActivateIbOtpRequest activateIbOtpRequest);
    BadLoginResponse badLogin(BadLoginRequest mBadLoginReq);
    ChangeLocalPassResponse changeLocalPassOTP(ChangeLocalPassRequest changeLocalPassReq);
    AppVerResponse checkAppVer(AppVerRequest mAppVerRequest);
    /**
     * Logout reuses the BadLoginRequest type as its body and returns a ReqVerifySMSResponse rather
     * than a type of its own.
     */
    ReqVerifySMSResponse doLogout(BadLoginRequest request);
    /**
     * Unlike the other calls, this one takes plain strings; the implementation places them into
     * the URL instead of sending a request body.
     */
    Image getCaptcha(String uuid, String lang);
    CardsResponse getCards(CardsRequest mCardsRequest);
    PinResponse getOTPPin(PinRequest mPinReq);
    LoginResponse login(LoginRequest login);
    RegisterResponse register(RegisterRequest registerRequest) ;
    ReqVerifySMSResponse reqVerifySMS(ReqVerifySMSRequest mReqVerifySMSRequest);
    SetLocalPassResponse setLocalPassOTP(SetLocalPassRequest setLocalPassReq);
    /**
     * The implementation concatenates this value directly with every endpoint path. It should
     * therefore carry scheme and host with no trailing slash; a root ending in '/' would yield
     * '//mobile/loginOTP'.
     */
    void setRootUrl(String host);
}
