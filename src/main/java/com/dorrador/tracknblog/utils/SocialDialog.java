/*
 * Shows a frameless, full-width dialog that holds a TrackerSocialFragment as a child fragment.
 * When the user confirms, it saves that child's widget state and reports RESULT_OK to the target
 * fragment. The child is created in onCreateDialog and kept in fr; the OK handler and
 * onActivityResult both use fr and check it for null first. Every cancel or dismiss ends in
 * sendUpdate, which refreshes SocialWidgetManager and posts a SocialWidgetEvent on the shared bus.
 * A caller must set a target fragment before showing this dialog, because the OK handler calls
 * onActivityResult on getTargetFragment() without a null check.
 */
package com.dorrador.tracknblog.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.SocialWidgetEvent;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.fragments.tracker.TrackerSocialFragment;

public class SocialDialog extends DialogFragment
{
    /**
     * Child fragment created in onCreateDialog; it is null until then, so each use checks it
     * first.
     */
    TrackerSocialFragment fr;


    public static SocialDialog newInstance()
    {
        return new SocialDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run in onCreate, before onCreateDialog builds the dialog, for the style and theme
        // to reach it.
        setStyle(STYLE_NO_FRAME,
                R.style.MainTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup root, Bundle savedInstanceState)
    {
        View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_social_message, root, false);


        Button ok = (Button) view.findViewById(R.id.btn_ok);

        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saves the child's state while it is still attached, before dismiss starts
                // removing this dialog and its children.
                if (fr != null)
                    fr.saveWidgetState();

                dismiss();

                getTargetFragment()
                        .onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,null);

            }
        });

        return view;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Dialog window spans the full width and wraps its content height
        Dialog dialog = new Dialog(this.getActivity())
        {
            @Override
            protected void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);

                final Window window = getWindow();
                WindowManager.LayoutParams p = window.getAttributes();
                p.width = WindowManager.LayoutParams.MATCH_PARENT;
                p.height = WindowManager.LayoutParams.WRAP_CONTENT;

                window.setAttributes((android.view.WindowManager.LayoutParams) p);
            }
        };

        // The child is added into R.id.content_frame of the layout inflated in onCreateView;
        // commit() only queues the add, so it runs after this method returns.
        fr = TrackerSocialFragment.getInstance(false);



        FragmentTransaction t = getChildFragmentManager().beginTransaction();

        t.add(R.id.content_frame, fr, "CustomTag");
        t.commit();

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);

       Log.d("SocialDialog", "onCancel");
        // A cancel is followed by onDismiss, so a cancelled dialog runs sendUpdate twice.
        sendUpdate();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);



        sendUpdate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        // Passes every result on to the child fragment whenever it exists, whatever the request
        // code.
        if (fr != null)
            fr.onActivityResult(requestCode, resultCode, data);


        Log.d("Result", "onActivityResult");
    }


    private void sendUpdate()
    {

        // Refreshes the widget manager first, then notifies bus subscribers with an event carrying
        // null.
        SocialWidgetManager.update();
        EventBus.getBus().post(new SocialWidgetEvent(null));
    }


    @Override
    public void dismiss()
    {

        try
        {
            // If the normal dismiss throws, the dialog is removed instead by finding the fragment
            // tagged "dialog" in the activity's manager, which is the tag ViewUtils.showDialog
            // uses; commitAllowingStateLoss lets this run even after the activity has saved its
            // state.
            super.dismiss();
        } catch (Exception ex)
        {
            if (getActivity() != null)
            {
                FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();

                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");


                if (prev != null)
                {
                    t.remove(prev);

                }

                t.commitAllowingStateLoss();
            }

        }
    }
}
