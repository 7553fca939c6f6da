/*
 * A no-argument callback that ConfirmDialogs runs when a prompt finishes, is dismissed or is
 * skipped.
 */
package ir.lorvilor.www.meb_otp.components;

public interface DoneCallback {
    void run();
}
