/*
 * Shows a full-screen popup for changing the app's local password and checks the entered values
 * before sending them. The caller passes an inflated view that holds a title, a back image, three
 * password fields and a submit button, and showChangePassPopup wires their listeners and shows the
 * popup. On submit, the old password is signed and compared with the password decrypted from the
 * session's IV and ciphertext slots. The new password must then pass four checks before both
 * passwords are sent through submit. On success, handleResponse stores the signed new password in
 * the same slots and sends the user to log in again.
 */
package ir.lorvilor.www.meb_otp.components;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.session.SessionPrefs;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.cryptography.OtpCrypto;
import ir.lorvilor.www.meb_otp.service.network.ApiClient;
import ir.lorvilor.www.meb_otp.service.network.model.ChangeLocalPassRequest;
import ir.lorvilor.www.meb_otp.service.network.model.ChangeLocalPassResponse;
import ir.lorvilor.www.meb_otp.ui.AppController;
import ir.lorvilor.www.meb_otp.ui.dialog.AlertDialogs;
import ir.lorvilor.www.meb_otp.ui.loginscreen.LoginActivity_;
import ir.lorvilor.www.meb_otp.util.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ChangePassDialog {

    /**
     * These four collaborators are package-visible so a subclass can assign them; this class only
     * reads them, so they must be set before showChangePassPopup is used.
     */
    SessionPrefs session;
    AppController appController;
    OtpCrypto passCipher;
    ApiClient passService;

    public void showChangePassPopup(final Context context, final View selectBank) {
        // A single-element array lets the anonymous click listener increment it. The count lives
        // as long as this popup's listeners and is never reset, not even by a correct entry.
        final int[] loginTryCounter = {0};
        final ImageView back = selectBank
                .findViewById(R.id.imgBack);
        TextView txtTitle = selectBank
                .findViewById(R.id.txtTitle);
        txtTitle.setText(
                context.getResources().getString(R.string.info_settings_change_pass)
        );
        final EditText input_mobile_old_pass, input_mobile_pass, input_mobile_repass;
        input_mobile_old_pass = selectBank
                .findViewById(R.id.input_mobile_old_pass);
        input_mobile_pass = selectBank
                .findViewById(R.id.input_mobile_pass);
        input_mobile_repass = selectBank
                .findViewById(R.id.input_mobile_repass);
        // The popup uses selectBank itself as its content and fills the parent in both dimensions.
        final PopupWindow popPassChoose = new PopupWindow(selectBank,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The popup is outside-touchable and focusable, with a background drawable set, so it
        // takes keyboard input and a touch outside it can dismiss it.
        popPassChoose.setOutsideTouchable(true);
        popPassChoose.setFocusable(true);
        popPassChoose.setBackgroundDrawable(new BitmapDrawable());
        final Button btn_submit = selectBank
                .findViewById(R.id.button_submit);


        // Focus starts on the old-password field, and the soft keyboard is requested for it.
        input_mobile_old_pass.requestFocus();
        AppUtils.showSoftKeyboard(context);

        input_mobile_repass
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Only the Done action submits, by clicking the submit button so both
                        // paths share one handler. Returning false leaves the action to the
                        // editor's default handling.
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_DONE:
                                btn_submit.performClick();
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are read again on every click, so edits made between attempts
                // are taken into account.
                String oldPass = input_mobile_old_pass.getText().toString();
                String newPass = input_mobile_pass.getText().toString();
                String rePass = input_mobile_repass.getText().toString();

                // An empty old password stops here, without reading the stored password or
                // changing the counter.
                if (oldPass.equals("")) {

                    showAlert(context,
                            context.getString(R.string.error_enter_old_mobile_pass));

                } else {
                    // Typed values are signed before any comparison or checksum.
                    String signedOldPass = passCipher.sign(oldPass);

                    // This stays null when any of the caught exceptions is thrown, either by the
                    // write below or by readStoredPass; each exception is only printed.
                    String localPass = null;
                    try {


                        // When the session holds an encrypted app password, it is stored into the
                        // session's IV and ciphertext slots first so readStoredPass reads it
                        // back.
                        if (!(session.encryptedAppPassword()
                                .get() == null)
                                && !session.encryptedAppPassword()
                                .get().isEmpty()
                                && !(session.encryptedAppPassword()
                                .get().equals(""))
                                ) {

                            appController
                                    .getCipher()
                                    .encrypt(appController.appTag,
                                            session.encryptedAppPassword().get(),
                                            session.iv_OTP_APP(),
                                            session.en_OTP_APP());

                        }

                        // readStoredPass runs whether or not the write above happened, so without
                        // that write the slots are read as they already are.
                        localPass = readStoredPass();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                    } catch (UnrecoverableEntryException e) {
                        e.printStackTrace();
                    } catch (InvalidAlgorithmParameterException e) {
                        e.printStackTrace();
                    } catch (NoSuchPaddingException e) {
                        e.printStackTrace();
                    } catch (BadPaddingException e) {
                        e.printStackTrace();
                    } catch (KeyStoreException e) {
                        e.printStackTrace();
                    } catch (IllegalBlockSizeException e) {
                        e.printStackTrace();
                    } catch (NoSuchProviderException e) {
                        e.printStackTrace();
                    }
                    // A stored password that can not be read is an error, not a wrong attempt.
                    if (localPass == null) {
                        showAlert(context, context.getString(R.string.error_unknown));
                    } else if (!signedOldPass.equals(localPass)) {

                        // Every mismatch counts. Attempts one to three show the invalid-password
                        // alert, and the fourth and every later attempt shows the re-login alert,
                        // since the counter keeps rising past 3.
                        loginTryCounter[0]++;
                        if (loginTryCounter[0] > 3) {
                            showReloginAlert(
                                    context,
                                            context.getString(R.string.info_should_login_again_change_pass_mobile));
                        } else {
                            showAlert(context,
                                    context.getString(R.string.error_invalid_pass));
                        }

                    } else {


                        // The new password checks run in this order, and the first one that fails
                        // shows its alert: empty, same as the old password, rejected by
                        // AppUtils.isValidPassword, then different from the repeated entry.
                        if (newPass.equals("")) {

                            showAlert(context,
                                    context.getString(R.string.msg_set_new_pass));

                        } else if (newPass.equals(oldPass)) {

                            showAlert(context,
                                    context.getString(R.string.error_equal_old_new_pass));

                        } else if (!AppUtils.isValidPassword(newPass)) {

                            showAlert(context,
                                    context.getString(R.string.password_invalid));

                        } else if (!newPass.equals(rePass)) {
                            showAlert(context,
                                    context.getString(R.string.msg_check_renew_pass));

                        } else {

                            ChangeLocalPassRequest changeLocalPassRequest = new ChangeLocalPassRequest();

                            // Both passwords are sent as computeChecksum of their signed form, so
                            // old and new go through the same transformation.
                            changeLocalPassRequest.setOldLocalPass(
                                    passCipher.computeChecksum(passCipher.sign(oldPass))
                            );
                            changeLocalPassRequest.setNewLocalPass(
                                    passCipher.computeChecksum(passCipher.sign(newPass))
                            );
                            // submit receives the raw new password, which handleResponse signs
                            // again before storing it.
                            submit(context, popPassChoose, changeLocalPassRequest, newPass);
                        }
                    }
                }
            }
        });
        // The popup is shown centred over selectBank only after the submit listener is wired.
        popPassChoose.showAtLocation(selectBank, Gravity.CENTER, 0, 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back image only dismisses the popup; nothing is sent or stored.
                popPassChoose.dismiss();
            }
        });


    }

    /**
     * Reads the ciphertext and IV from the session slots and decrypts them with AES-GCM under
     * appTag. Failures throw rather than return a default.
     */
    private String readStoredPass() throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The decoding steps read the same session slots that encrypt writes, so this returns the
        // password last stored by either write in this class.
        return appController.getKeyStore().decryptAesGcm(
                appController.appTag,
                appController.getCipher().decodeCipherText(session.en_OTP_APP()),
                appController.getCipher().decodeIv(session.iv_OTP_APP())
        );
    }


    /**
     * Builds a non-cancelable attention alert through AlertDialogs, with no icon and one confirm
     * button that has no click action.
     */
    void showAlert(Context context, String message) {
        AlertDialogs.AlertDialogBuilder alert = new AlertDialogs
                .AlertDialogBuilder(context);
        alert.setTitleRes(R.string.alert_title_attention);
        alert.setCancelable(false);
        alert.setIconRes(0);
        alert.setMessage(message);
        alert.setPositiveButton(R.string.button_confirm, null);
        alert.create();
    }

    /**
     * Builds the same alert as showAlert, except that confirming leads to the login screen.
     */
    void showReloginAlert(Context context, String message) {
        AlertDialogs.AlertDialogBuilder alert = new AlertDialogs
                .AlertDialogBuilder(context);
        alert.setTitleRes(R.string.alert_title_attention);
        alert.setCancelable(false);
        alert.setIconRes(0);
        alert.setMessage(message);
        alert.setPositiveButton(R.string.button_confirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        // context must be an Activity, because it is cast for finishAffinity. That
                        // call finishes this activity and those below it with the same affinity
                        // before the login screen starts.
                        Intent loginIntent = new Intent(context, LoginActivity_.class);

                        ((Activity) context).finishAffinity();

                        context.startActivity(loginIntent);
                    }
                });
        alert.create();
    }

    void submit(Context context, PopupWindow popPassChoose,
                ChangeLocalPassRequest changeLocalPassRequest,
                String newPass) {
        // changeLocalPass returns the response directly, and handleResponse then runs on the same
        // thread as this call.
        ChangeLocalPassResponse changeLocalPassResponse = passService.changeLocalPass(changeLocalPassRequest);
        handleResponse(context, popPassChoose, changeLocalPassResponse, newPass);

    }

    void handleResponse(Context context, PopupWindow popPassChoose, ChangeLocalPassResponse changeLocalPassResponse, String newPass) {
        // Only error code "0000" takes the success path; any other code shows the response's error
        // title as the alert text. getErrorCode must not return null here.
        if (changeLocalPassResponse.getErrorCode().equals("0000")) {

            try {
                // If storing throws, the exception is printed and the popup stays open under an
                // error alert.
                appController.getCipher().encrypt(
                        appController.appTag,
                        passCipher.sign(newPass),
                        session.iv_OTP_APP(),
                        session.en_OTP_APP());

                // The popup is dismissed only after the new password is stored, and the return
                // skips the unknown-error alert below.
                popPassChoose.dismiss();
                showReloginAlert(context, context.getString(R.string.info_local_pass_changed));
                return;
            }catch(NoSuchAlgorithmException e){e.printStackTrace();
            }catch(NoSuchProviderException e){e.printStackTrace();
            }catch(NoSuchPaddingException e){e.printStackTrace();
            }catch(InvalidKeyException e){e.printStackTrace();
            }catch(IOException e)           {e.printStackTrace();
            }catch(InvalidAlgorithmParameterException e){e.printStackTrace();
            }catch(BadPaddingException e){e.printStackTrace();
            }catch(IllegalBlockSizeException e){e.printStackTrace();}
            // This line is reached only when storing the new password threw one of the caught
            // exceptions.
            showAlert(context, context.getString(R.string.error_unknown));
        } else {
            showAlert(context,
                    changeLocalPassResponse.getErrorTitle());
        }
    }
}
