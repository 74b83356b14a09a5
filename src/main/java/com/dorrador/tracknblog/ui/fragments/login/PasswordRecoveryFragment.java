/*
 * Password-reset form inside LoginActivity. A tap on restore sends the typed email in a
 * PassResetRequest on a background executor and shows a progress dialog. onRequestComplete closes
 * the dialog and shows an alert chosen by the result code. Other buttons ask the activity to open
 * fragments 0, 1 or 2 by index.
 */
package com.dorrador.tracknblog.ui.fragments.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.PassResetRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.ui.activities.LoginActivity;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PasswordRecoveryFragment extends Fragment implements AsyncRequestExecutor.RequestListener 
{
	TextView btnSignUpEmail,btnLoginEmail, btnFBLogin, btnRestore;
	EditText txtEmail;
	/**
	 * Kept so dismissProgressDialog can close it; null whenever no dialog is showing.
	 */
	ProgressDialog prDialog;
	LoginActivity activity;
	AsyncRequestExecutor executor;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View ll = inflater.inflate(R.layout.fr_pass_recovery,container, false);

		txtEmail = (EditText) ll.findViewById(R.id.etUsername);

		btnSignUpEmail = (TextView) ll.findViewById(R.id.btnSignUp);
		btnLoginEmail = (TextView) ll.findViewById(R.id.btnLoginEmail);
		btnFBLogin = (TextView) ll.findViewById(R.id.btnFBLogin);
		btnRestore = (TextView) ll.findViewById(R.id.btnRestore);

		return ll;

	}

    @Override
    public void onStart() {
        super.onStart();

        Tracker mTracker;
        App application = (App) getActivity().getApplication();
        mTracker = application.getTracker(App.TrackerName.APP_TRACKER);

        if (mTracker != null) {
            mTracker.setScreenName(ScreenNames.getName(PasswordRecoveryFragment.class));
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		// The click handlers below use this field, so it must be set before they can fire.
		activity = (LoginActivity)getActivity();
		
		btnRestore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				sendPassRecovery();
			}
		});
		btnFBLogin.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				activity.openFragment(2);
			}
		});

		btnSignUpEmail.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				activity.openFragment(1);
			}
		});

		btnLoginEmail.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				activity.openFragment(0);
			}
		});

		
	}

	/**
	 * An empty email only marks the field with an error; no dialog is shown and no request starts.
	 * A value of only spaces is not empty and is sent.
	 */
	private void sendPassRecovery()
	{
		String email = txtEmail.getText().toString();
		if(TextUtils.isEmpty(email))
		{
			txtEmail.setError(activity.getString(R.string.email_incorrect));
			return;
		}

        final PassResetRequest request = new PassResetRequest(email);
        // The dialog is shown before the executor starts, so it already exists when
        // onRequestComplete closes it.
        showProgressDialog(R.string.please_wait);
        executor = new AsyncRequestExecutor<>(this, request);
        executor.start();

    }

	public void showProgressDialog(int id)
	{
		prDialog = ViewUtils.showProgressDialog(activity,id);
	}

	public void dismissProgressDialog()
    {
        // Clearing the reference after dismiss makes a second call do nothing.
        if(prDialog != null)
        {
            prDialog.dismiss();
            prDialog = null;
        }
    }

    private void showAlertDialog(String str)
    {

        ViewUtils.showAlert(activity, -1,(str));
    }


    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        dismissProgressDialog();
        // Code 2 shows the success text and then opens fragment 0, the one the login-email button
        // also opens. Code 3 shows the message held by the executor. Any other code shows the
        // string resource whose id getErrorText returns.
        if (result.getResultCode() == 2) {
            showAlertDialog(getString(R.string.success_pass_reset));
            activity.openFragment(0);
        } else if (result.getResultCode() == 3) {
            // The message is read from the executor of the most recent request, which
            // sendPassRecovery replaced last.
            showAlertDialog(executor.getMessage());
        } else {
            int error = result.getErrorText();
            showAlertDialog(activity.getString(error));
        }
    }
}
