package ir.lorvilor.www.meb_otp.ui.mainscreen;

import ir.lorvilor.www.meb_otp.service.network.model.PinResponse;

/**
 * Delivers the PIN response together with a password string.
 */
public interface PinResultListener {
    public void onPinResult(PinResponse pinResponse, String password);
}
