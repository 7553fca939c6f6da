/*
 * Callbacks for requesting a card PIN and opening card activation.
 */
package ir.lorvilor.www.meb_otp.ui.mainscreen;

public interface PinFlowListener {
    void requestPin(String cardNo, PinResultListener listener);
    void openCardActivation(String cardNo);
}
