/*
 * Base fragment offering helpers that set the action bar title and report failed responses or
 * request exceptions as snackbars. Response errors are turned into text through ErrorMessages;
 * request exceptions are reduced to either the server's body text or a generic string resource,
 * then shown in a given view or in the host activity.
 */
package ir.lorvilor.www.meb_otp.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.service.network.ErrorMessages;
import ir.lorvilor.www.meb_otp.service.network.model.BaseResponse;
import ir.lorvilor.www.meb_otp.util.SnackbarUtils;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

public class BaseFragment extends Fragment {

    /**
     * Casts getActivity() to AppCompatActivity; any other type throws ClassCastException.
     */
    protected void setActionBarTitle(String title) {
        ((AppCompatActivity) getActivity())
                .getSupportActionBar()
                .setTitle(title);
    }

    /**
     * An empty error code sends the lookup through getByErrorCode with that code; any other code
     * passes the whole response to getForResponse. A null error code throws NullPointerException
     * at equals.
     */
    protected void showResponseError(BaseResponse response) {
        if (response.getErrorCode().equals(""))
            SnackbarUtils.showInActivity(getActivity(), ErrorMessages.getByErrorCode(getContext(), response.getErrorCode()), 0);
        else
            SnackbarUtils.showInActivity(getActivity(), ErrorMessages.getForResponse(getContext(), response), 0);
    }

    protected void showRequestError(RestClientException exception, View view) {
        String message = "";

        // Only a 429 client error shows the server's own text; anything else gets the generic error
        try {
            // The cast throws ClassCastException for anything that is not an
            // HttpClientErrorException, such as a server error or an I/O failure, which lands in
            // the catch below.
            HttpStatusCodeException e = (HttpClientErrorException) exception;

            // For example, a 429 response passes its body text straight to the snackbar, while a
            // 404 shows error_01.
            if (e.getStatusCode().equals(HttpStatus.TOO_MANY_REQUESTS))
                message = e.getResponseBodyAsString();
            else
                message = getActivity().getString(R.string.error_01);

        } catch (Exception e) {
            message = getActivity().getString(R.string.error_01);
        }

        // A non-null view anchors the snackbar there; otherwise it is shown in the host activity.
        if (view != null)
            SnackbarUtils.showInView(view, message, 0);
        else
            SnackbarUtils.showInActivity(getActivity(), message, 0);
    }

}
