/*
 * Screen for changing the logged-in user's password. onCreateView binds three input fields, and
 * changePass checks them and sends a ChangePassRequest through an AsyncRequestExecutor while a
 * progress dialog is shown. onRequestComplete closes that dialog and shows an alert; after a
 * success, closing the alert also finishes the activity. changePass needs the view to exist, since
 * it reads the bound fields, and the executor field it sets is read again when the result arrives.
 */
package com.dorrador.tracknblog.ui.fragments.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ChangePassRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.models.ChangePass;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;

public class PasswordEditFragment extends Fragment implements AsyncRequestExecutor.RequestListener {
    /**
     * Assigned in onCreateView; they are null before then.
     */
    private TextInputEditText etCurrPass, etNewPass, etReNewPass;
    /**
     * Held so dismissProgressDialog can close it; it is null when no progress dialog is showing.
     */
    private ProgressDialog prDialog;
    /**
     * Kept from changePass so onRequestComplete can read the server's message when the result code
     * is 3.
     */
    private AsyncRequestExecutor executor;

    public static PasswordEditFragment newInstance(){
        Bundle args = new Bundle();

        PasswordEditFragment fr = new PasswordEditFragment();
        fr.setArguments(args);

        return fr;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_pass_edit, container, false);

        etCurrPass = v.findViewById(R.id.etCurPass);
        etNewPass = v.findViewById(R.id.etNewPass);
        etReNewPass = v.findViewById(R.id.etReNewPass);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        getActivity().setTitle(R.string.password_edit);
    }

    @Override
    public void onStart() {
        super.onStart();

        App application = (App)(getActivity().getApplication());
        Tracker mTracker =  application.getTracker(App.TrackerName.APP_TRACKER);

        if (mTracker != null) {
            mTracker.setScreenName(ScreenNames.getName(PasswordEditFragment.class));
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Closes only the alert and leaves the form open for another try.
     */
    private DialogInterface.OnClickListener dismissDialog = (dialog, which) -> {
        dialog.dismiss();
    };

    /**
     * Used after a successful change: it closes the alert and then the host activity.
     */
    private DialogInterface.OnClickListener dismissAndExitDialog = (dialog, which) -> {
        dialog.dismiss();
        getActivity().finish();
    };

    private void showAlertDialog(String message, DialogInterface.OnClickListener listener){
        ViewUtils.showAlert(getActivity(), -1, message, new ViewUtils.DialogButton(listener, R.string.dialog_ok, 1));
    }

    /**
     * Overload for string resources; it always dismisses only the alert.
     */
    private void showAlertDialog(int message){
        showAlertDialog(getString(message), dismissDialog);
    }

    public void changePass(){
        // The email sent with the request comes from the local record of the logged-in user, not
        // from the form.
        User user = UserRepo.getInstance().getUser(User.loadUserID());

        String email = user.getEmail();

        String currPass = etCurrPass.getText().toString();
        String newPass = etNewPass.getText().toString();
        String reNewPass = etReNewPass.getText().toString();

        // Every check runs, so each field can show its own error at once instead of stopping at
        // the first problem.
        boolean hasError = false;

        if(currPass.isEmpty()){
            etCurrPass.setError(getString(R.string.curr_pass_empty));
            hasError = true;
        }

        if(newPass.isEmpty()){
            etNewPass.setError(getString(R.string.new_password_required));
            hasError = true;
        }

        if(reNewPass.isEmpty()){
            etReNewPass.setError(getString(R.string.please_repeat_new_password));
            hasError = true;
        }

        // Runs after the empty check, so it can replace that error: new "abc" with repeat "" shows
        // the mismatch text on the repeat field. When both are empty they are equal, so each keeps
        // its "required" error.
        if(!newPass.equals(reNewPass)) {
            etReNewPass.setError(getString(R.string.passwords_not_equals));
            hasError = true;
        }

        if(!hasError){
            ChangePass request = new ChangePass();
            request.email = email;
            request.currPass = currPass;
            request.pass = newPass;

            // Shown before the request starts, so onRequestComplete always has a dialog to
            // dismiss.
            showProgressDialog(R.string.please_wait);
            ChangePassRequest changePassRequest = new ChangePassRequest(request);
            executor = new AsyncRequestExecutor(this, changePassRequest);
            executor.start();
        }
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // If the fragment is no longer attached there is no activity to show dialogs in, so the
        // result is dropped.
        if(getActivity() == null)
            return;

        dismissProgressDialog();
        // 2 = password changed, 3 = server rejected the request with a message
        if (result.getResultCode() == 2) {
            showAlertDialog(getString(R.string.pass_success_changed), dismissAndExitDialog);
        } else if (result.getResultCode() == 3) {
            showAlertDialog(executor.getMessage() ,dismissDialog);
        } else {
            // The error text is a string resource id, which the int overload turns into an alert
            // that only dismisses.
            showAlertDialog(result.getErrorText());
        }
    }

    public void showProgressDialog(int message) {
        prDialog = ViewUtils.showProgressDialog(getActivity(), message);
    }

    public void dismissProgressDialog() {
        // Setting the field to null after dismissing makes a second call do nothing.
        if (prDialog != null) {
            prDialog.dismiss();
            prDialog = null;
        }
    }
}
