/*
 * Helpers that build and show progress dialogs, alert dialogs and dialog fragments. Each progress
 * helper goes through getProgressDialog, which makes the dialog non-cancelable and can send both
 * cancel and dismiss to one listener. DialogButton carries a listener, a string resource and a
 * type for the optional buttons. showAlert and showDialog post their work to the main looper, so
 * they can be called from any thread. showDialog replaces any fragment under the tag "dialog", the
 * same tag SocialDialog.dismiss falls back on.
 */
package com.dorrador.tracknblog.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;

public class ViewUtils
{


    public static ProgressDialog showProgressDialog(final FragmentActivity context, final int message)
    {
        // Title -1 fails the title > 0 check in getProgressDialog, so the dialog has no title.
        return showCancelableProgressDialog(context, -1, message, null);
    }

    public static ProgressDialog showCancelableProgressDialog(final FragmentActivity context, final int title, final int message,
                                                              DialogInterface.OnCancelListener listener)
    {

        // Shown at once, so this must be called on the main thread while the activity is alive.
        ProgressDialog waitDialog = getProgressDialog(context, title, message, listener);

        waitDialog.show();
        return waitDialog;
    }

    @NonNull
    public static ProgressDialog getProgressDialog(FragmentActivity context, int title, int message,
                                                   final DialogInterface.OnCancelListener listener, DialogButton... buttons)
    {

        ProgressDialog progressDialog = new ProgressDialog(context);
        if (title > 0)
            progressDialog.setTitle(title);


        // The message text is resolved through the application context, not the given activity.
        progressDialog.setMessage(App.getContext().getString(message));
        if (listener != null)
        {
            // The dialog is non-cancelable in both branches, so the back key does not cancel it.
            // The listener fires only on an explicit cancel() or on any dismiss, and a cancel()
            // fires it twice: once from cancel and once from the dismiss that follows.
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    listener.onCancel(dialog);
                }
            });

            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    listener.onCancel(dialog);
                }
            });

        } else
        {
            progressDialog.setCancelable(false);
        }

        if (buttons != null && buttons.length > 0)
        {
            for (DialogButton dialogButton : buttons)
            {
                // Each button is set with its type as the button slot and its text read from the
                // string resource.
                progressDialog.setButton(dialogButton.type, App.getContext().getString(dialogButton.text), dialogButton.listener);
            }
        }

        return progressDialog;
    }


    public static ProgressDialog showProgressDialog(final FragmentActivity context, final int title,
                                                    final int message, final DialogButton... buttons)
    {

        ProgressDialog waitDialog = getProgressDialog(context, title, message, null, buttons);
        waitDialog.show();
        return waitDialog;
    }

    public static class DialogButton
    {

        /**
         * Button kinds matched by showAlert's switch and passed as the slot to
         * ProgressDialog.setButton.
         */
        public final static int POSITIVE = 1;
        public final static int NEGATIVE = 2;

        public final static int NEUTRAL = 3;

        /**
         * Package-private, so ViewUtils reads these fields directly; text is a string resource id.
         */
        DialogInterface.OnClickListener listener;
        int text;
        int type;

        public DialogButton(DialogInterface.OnClickListener listener, int text, int type)
        {
            this.listener = listener;
            this.text = text;
            this.type = type;
        }
    }


    public static void showAlert(final Context context, final int title, final String message,
                                 final DialogButton... buttons)
    {


        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Only -1 means no title here, while getProgressDialog treats any value up to 0 as none.
        if (title != -1)
            builder.setTitle(title);

        builder.setMessage(message).setCancelable(false);

        builder.setCancelable(false);

        // buttons must not be null. Buttons of an unknown type are ignored by the switch, and with
        // no buttons at all a single OK button that only dismisses is added.
        if (buttons.length > 0)
        {
            for (int i = 0; i < buttons.length; i++)
            {
                DialogButton button = buttons[i];

                switch (button.type)
                {
                    case DialogButton.POSITIVE:
                        builder.setPositiveButton(button.text, button.listener);
                        break;
                    case DialogButton.NEGATIVE:
                        builder.setNegativeButton(button.text, button.listener);
                        break;

                    case DialogButton.NEUTRAL:
                        builder.setNeutralButton(button.text, button.listener);
                        break;
                }
            }
        } else
        {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
        }


        // Show the dialog on the main thread
        (new Handler(Looper.getMainLooper())).post(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Created and shown on the main thread; any exception is printed and the alert
                    // is not shown.
                    AlertDialog dialog = builder.create();

                    dialog.show();
                } catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        });
    }

    public static void showDialog(final FragmentActivity context, final DialogFragment fragment)
    {
        // Nothing happens for a null or finishing activity; this check runs on the calling thread
        // before posting.
        if (context != null
                && !context.isFinishing())
        {

            (new Handler(Looper.getMainLooper())).post(new Runnable()
            {
                public void run()
                {
                    FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();

                    Fragment prev = context.getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null)
                    {
                        t.remove(prev);
                    }

                    // An IllegalStateException from the fragment manager is swallowed, so the
                    // dialog is then not shown and nothing is reported.
                    try
                    {

                        // The removal is committed and run at once by executePendingTransactions,
                        // so the old dialog is gone before the new one is shown in a fresh
                        // transaction under the same tag.
                        t.commitAllowingStateLoss();
                        context.getSupportFragmentManager().executePendingTransactions();
                        t = context.getSupportFragmentManager().beginTransaction();
                        fragment.show(t, "dialog");


                    } catch (IllegalStateException e)
                    {

                    }
                }
            });

        }
    }
}
