/*
 * Shows a text field in a dialog fragment and passes the typed text to a ResultListener when the
 * send button is pressed. The dialog cannot be cancelled, and the keyboard opens once the dialog
 * is shown. dismiss falls back to removing the fragment tagged "dialog" if the normal dismissal
 * throws.
 */
package com.dorrador.tracknblog.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorrador.tracknblog.R;

public class EditorDialog extends DialogFragment {
    EditText edit;
    ResultListener listener;
    /**
     * The listener may be null, and then pressing send only closes the dialog.
     */
    public static EditorDialog newInstance(ResultListener listener) {
        EditorDialog frag = new EditorDialog();
        frag.listener = listener;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.MainTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // No parent is passed here because setView below supplies the container.
        View view = inflater.inflate(R.layout.dialog_editor, null);

        edit = view.findViewById(R.id.edit);
        
        
        builder.setView(view);

        // Back presses and outside taps do not close the dialog, so the send button is the only
        // way out.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(listener != null) {
                    listener.onFinished(edit.getText().toString());
                }
            }
        });
        AlertDialog dialog = builder.create();
        // The show listener runs once the dialog window exists, so the focus and keyboard requests
        // have a window to act on.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                //Open keyboard
                Activity activity = getActivity();
                if(activity != null) {
                    InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is requested once the edit field has taken focus.
                    if (edit.requestFocus()) {
                        im.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });

        return dialog;
    }

    @Override
    public void dismiss() {
        try {

            super.dismiss();
        } catch (Exception e) {
            if (getActivity() != null) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (fragment != null) {
                    ft.remove(fragment);
                }
                ft.commitAllowingStateLoss();
            }
        }
    }

    public interface ResultListener {
        void onFinished(String text);
    }
}
