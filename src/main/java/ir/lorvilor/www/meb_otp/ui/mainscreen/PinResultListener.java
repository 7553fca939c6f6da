package ir.lorvilor.www.meb_otp.ui.mainscreen;

import ir.lorvilor.www.meb_otp.service.network.model.PinResponse;

/**
 * Delivers the PIN response together with the card number it was requested for.
 */
public interface PinResultListener {
    public void onPinResult(PinResponse pinResponse, String cardNo);
}
