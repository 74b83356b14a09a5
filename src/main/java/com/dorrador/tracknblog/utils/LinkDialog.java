package com.dorrador.tracknblog.utils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ChangeProfileRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.models.User;

/**
 * Lets the user choose the custom part of their public tracking link, shown after the tracking
 * server's address. Saving sends it as a profile change, which stores the returned user; the
 * dialog stays open until the server accepted it.
 */
public class LinkDialog extends DialogFragment implements AsyncRequestExecutor.RequestListener {
    private User user;
    private EditText edLink;
    private ProgressDialog progressDialog;
    private DialogInterface.OnDismissListener listener;

    public static LinkDialog newInstance(User user) {
        LinkDialog dialog = new LinkDialog();
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Told when the dialog closes, saved or not. Like every field it is lost when the system
     * recreates the dialog.
     */
    public void setListener(DialogInterface.OnDismissListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        user = (User) getArguments().getSerializable("user");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_link, null);
        TextView txtPrefix = (TextView) view.findViewById(R.id.txt_link_prefix);
        txtPrefix.setText(RunConfiguration.protoUrl + "/");
        edLink = (EditText) view.findViewById(R.id.ed_link);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.link_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The save button is wired once shown, so a rejected link keeps the dialog open.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(v -> saveLink()));
        return dialog;
    }

    private void saveLink() {
        String link = edLink.getText().toString().trim();
        if (TextUtils.isEmpty(link)) {
            edLink.setError(getString(R.string.link_empty));
            return;
        }
        UserRegister register = new UserRegister();
        register.setOptionalUrl(link);
        ChangeProfileRequest request = new ChangeProfileRequest(register,
                String.valueOf(user.getUserId()), null);
        new AsyncRequestExecutor<>(this, request).start();
        progressDialog = ViewUtils.showProgressDialog(getActivity(), R.string.please_wait);
    }

    /**
     * A validation error shows the server's own message under the field, for example a link
     * that is already taken; other failures show the general error text.
     */
    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (getActivity() == null) {
            return;
        }
        if (response.getResultCode() == ServerRequest.SUCCESS) {
            dismiss();
            return;
        }
        String message = null;
        if (response.getResultCode() == ServerRequest.VALIDATION_ERROR && response.getError() != null) {
            message = AsyncRequestExecutor.getMessage(response.getError());
        }
        if (message == null) {
            int errorText = response.getErrorText();
            message = getString(errorText != 0 ? errorText : R.string.error);
        }
        edLink.setError(message);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }
}
