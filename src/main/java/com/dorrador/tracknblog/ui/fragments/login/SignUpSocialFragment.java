package com.dorrador.tracknblog.ui.fragments.login;

import android.os.Bundle;
import android.view.View;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.SocialRegisterRequest;
import com.dorrador.tracknblog.api.models.SocialUserRegister;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.utils.TempSaver;
import com.dorrador.tracknblog.utils.ViewUtils;

/**
 * Sign-up form for a first social sign-in, filled in from the network's profile. The policy was
 * accepted before this form opened, and the network's token stands for the password. The completed
 * profile goes to the backend's sign-in, and the new user to LoginActivity.onUserLoaded.
 */
public class SignUpSocialFragment extends SignUpEmailFragment implements AsyncRequestExecutor.RequestListener {

    SocialUserRegister socialUserRegister;
    String backend;

    /**
     * backend is the SocialRegisterRequest backend: "facebook", "twitter" or "google-plus".
     */
    public static SignUpSocialFragment getInstance(SocialUserRegister user, String backend) {
        SignUpSocialFragment fragment = new SignUpSocialFragment();
        Bundle args = new Bundle();
        args.putString("user", TempSaver.getJson(user));
        args.putString("backend", backend);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        socialUserRegister = TempSaver.getObject(getArguments().getString("user"), SocialUserRegister.class);
        backend = getArguments().getString("backend");

        inputPassword.setVisibility(View.GONE);
        blockLinks.setVisibility(View.GONE);

        // Filled in before the views restore their saved state, so after a recreation the
        // user's own edits win.
        User user = socialUserRegister.getUser();
        etFirstName.setText(user.getFirstName());
        etLastName.setText(user.getLastName());
        etEmail.setText(user.getEmail());
        if (user.getBirthdate() != null) {
            setBirthdate(user.getBirthdate());
        }
        setGender(user.getGender());
        setCountry(user.getCountry());
    }

    @Override
    void onSignUpClick() {
        if (!checkFields(false)) {
            return;
        }
        User user = socialUserRegister.getUser();
        user.setFirstName(getText(etFirstName));
        user.setLastName(getText(etLastName));
        user.setEmail(getText(etEmail));
        user.setBirthdate(birthdate);
        user.setGender(getGender());
        user.setCountry(getCountry());

        activity.showProgressDialog(R.string.please_wait);
        new AsyncRequestExecutor<>(this, new SocialRegisterRequest(socialUserRegister, backend)).start();
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // LoginActivity also passes on the results of its own requests (setting the tracker),
        // which it handles itself.
        if (!(request instanceof SocialRegisterRequest) || getActivity() == null) {
            return;
        }
        activity.dismissProgressDialog();
        if (result.getResultCode() == ServerRequest.SUCCESS) {
            User user = (User) result.getResult();
            if (user != null) {
                activity.onUserLoaded(user);
            }
        } else if (result.getResultCode() == ServerRequest.VALIDATION_ERROR) {
            ViewUtils.showAlert(activity, -1, AsyncRequestExecutor.getMessage(result.getError()));
        } else {
            result.resolveToast(activity);
        }
    }
}
