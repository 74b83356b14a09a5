/*
 * Email and password login form inside LoginActivity. A tap on login checks that neither field is
 * empty, marks each empty field with an error, and only when both are filled hands them to
 * LoginActivity.login. The other buttons ask the activity to open other fragments by index through
 * openFragment. Each start also reports a screen-view hit to the analytics tracker.
 */
package com.dorrador.tracknblog.ui.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.activities.LoginActivity;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;

public class LoginEmailFragment extends Fragment {

    private Button btnLogin;
    private TextView btnFBLogin, btnSignUp;
    /**
     * Set in onActivityCreated, the same callback that attaches the click handlers, so each
     * handler that uses it runs only after it is set.
     */
    private LoginActivity activity;
    private View btnRestore;
    private TextInputEditText editLogin, editPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View ll = inflater.inflate(R.layout.fr_login, container, false);

        editLogin = (TextInputEditText) ll.findViewById(R.id.etUsername);
        editPassword = (TextInputEditText) ll.findViewById(R.id.etPassword);
        btnLogin = (Button) ll.findViewById(R.id.btnLogin);
        btnSignUp = (TextView) ll.findViewById(R.id.btnSignUp);
        btnFBLogin = (TextView) ll.findViewById(R.id.btnFBLogin);
        btnRestore =  ll.findViewById(R.id.btnPasswordRecovery);

        return ll;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        activity = (LoginActivity) getActivity();

         /*--click on Login button --*/
        btnLogin.setOnClickListener(view -> clickLogin());

        /*--click go to SugnUp fragment --*/
        btnSignUp.setOnClickListener(view -> clickSignUp());

        /*--click on FB button --*/
        btnFBLogin.setOnClickListener(view -> clickFBLogin());

        /* --- click on password recovery --- */
        btnRestore.setOnClickListener(view -> activity.openFragment(3));

    }

    /**
     * Both fields are checked before returning, so both errors appear together. For example, if
     * both fields are empty, each gets its own error and login is not called. A field holding only
     * spaces counts as filled.
     */
    private void clickLogin() {

        boolean isCorrect = true;
        final LoginActivity activity = (LoginActivity) getActivity();
        final String pass = editPassword.getText().toString();
        final String name = editLogin.getText().toString();
        if (name.isEmpty()) {
            editLogin.setError(activity.getString(R.string.email_required));
            isCorrect = false;
        }
        if (pass.isEmpty()) {
            editPassword.setError(activity.getString(R.string.password_required));
            isCorrect = false;
        }
        if (!isCorrect) {
            return;
        }

        activity.login(name, pass);

    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker mTracker;
        App application = (App) getActivity().getApplication();
        mTracker = application.getTracker(App.TrackerName.APP_TRACKER);

        // The hit is sent only when the application returns a tracker.
        if (mTracker != null) {
            mTracker.setScreenName(ScreenNames.getName(LoginEmailFragment.class));
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    private void clickFBLogin() {
        activity.openFragment(2);
    }

    private void clickSignUp() {
        activity.openFragment(1);
    }

    private void showAlertDialog(String str) {

        ViewUtils.showAlert(activity, -1, (str));
    }

    /**
     * Resolves the string resource and shows it through the String overload with the same
     * activity.
     */
    private void showAlertDialog(int id) {

        showAlertDialog(getString(id));
    }

}
