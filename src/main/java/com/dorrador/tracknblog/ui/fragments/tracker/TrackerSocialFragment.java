/*
 * Shows the tracker's social settings: a list of social widgets, a checkbox saved in the "Pref"
 * preferences under "social_checked", and the user's public link with edit and copy-and-share
 * buttons. The "title" argument decides two things in onActivityCreated: whether the activity
 * title is set, and whether autoSave stays true. autoSave is passed to SocialWidgetManager when
 * the list is loaded. When it is false, checking the public widget also posts a SocialWidgetEvent
 * on the EventBus. The widget list is one instance shared with SocialAdapter, so it is always
 * refilled in place and the adapter is then notified. Toggles arrive through
 * onSocialWidgetChecked, which starts the inherited login flows or deselects a widget.
 */
package com.dorrador.tracknblog.ui.fragments.tracker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.SocialAdapter;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.SocialWidgetEvent;
import com.dorrador.tracknblog.social.SocialWidget;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.fragments.social.SocialFragment;
import com.dorrador.tracknblog.utils.LinkDialog;
import com.dorrador.tracknblog.utils.MyClipboardManager;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class TrackerSocialFragment extends SocialFragment implements SocialAdapter.SocialAdapterListener {
    ListView listSocial;
    SocialAdapter socialAdapter;
    TextView txtLink, btnEdit, btnCopy;
    View linkBlock;
    /**
     * Same list instance the adapter was built with; replacing the reference instead of clearing
     * and refilling would leave the adapter showing stale data.
     */
    List<SocialWidget> socialWidgets = new ArrayList<>();
    BaseActivity activity;
    /**
     * Stays true only when the fragment was created with showTitle true; onActivityCreated clears
     * it otherwise.
     */
    boolean autoSave = true;

    /**
     * showTitle is stored under "title" and read back in onActivityCreated, where it also controls
     * autoSave.
     */
    public static TrackerSocialFragment getInstance(boolean showTitle) {
        TrackerSocialFragment fr = new TrackerSocialFragment();
        Bundle bd = new Bundle();
        bd.putBoolean("title", showTitle);
        fr.setArguments(bd);
        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_tracker_social, container, false);
        listSocial = (ListView) v.findViewById(R.id.list);
        txtLink = (TextView) v.findViewById(R.id.txtLink);
        btnEdit = (TextView) v.findViewById(R.id.btnEdit);
        btnEdit.setTypeface(RetinaIconsFont.getInstance());
        btnCopy = (TextView) v.findViewById(R.id.btnCopy);
        btnCopy.setTypeface(RetinaIconsFont.getInstance());
        linkBlock= v.findViewById(R.id.user_link);

        CheckBox  checkBoxDontAsk = (CheckBox) v.findViewById(R.id.checkbox);

        // getAskSetting defaults to true, so the box starts checked when nothing has been saved
        // yet.
        checkBoxDontAsk.setChecked( getAskSetting() );

        checkBoxDontAsk.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Every toggle is written to preferences immediately, with no separate save step.
                setShowMessage(b);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = ((BaseActivity) getActivity());

        if (getArguments().getBoolean("title", false)) {
            activity.setTitle(R.string.settings);
        } else {
            autoSave = false;
        }

        // The adapter must exist before loadSocialWidgets, which calls notifyDataSetChanged on it.
        socialAdapter = new SocialAdapter(socialWidgets, this, this, 4);
        loadSocialWidgets();
        listSocial.setAdapter(socialAdapter);
        // Marks "WidgetScreen" as seen in the "Screens" preferences, the same flag
        // TrackerWidgetsFragment writes.
        setScreenView();

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On dismiss, the inherited user is reloaded from UserRepo by the stored user ID
                // and the link text is rebuilt, so edits made in the dialog appear here.
                LinkDialog linkDialog = LinkDialog.newInstance(user);
                ViewUtils.showDialog(getActivity(), linkDialog);
                linkDialog.setListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        user = UserRepo.getInstance().getUser(User.loadUserID());
                        Log.d("User", "loaded");
                        updateUserLink();
                    }
                });
            }
        });
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyClipboardManager clipboardManager = new MyClipboardManager();
                // The displayed link text is both copied to the clipboard and inserted into
                // share_link_text for the share chooser.
                clipboardManager.copyToClipboard(getActivity(), txtLink.getText().toString());
                Toast.makeText(getActivity(), R.string.coppied, Toast.LENGTH_LONG).show();
                String message = activity.getString(R.string.share_link_text, txtLink.getText().toString());
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "New App for tracking");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(shareIntent, "Share with your friends"));
            }
        });
        // Fills the link once at start; later refreshes come only from the edit dialog's dismiss
        // listener.
        updateUserLink();
    }

    /**
     * With an optional URL such as "bob", the link is protoUrl + "/bob" and the edit button is
     * hidden. Otherwise the link uses the user ID and the edit button keeps its current
     * visibility.
     */
    private void updateUserLink() {
        if (user != null && user.getOptionalUrl() != null) {
            btnEdit.setVisibility(View.GONE);
            txtLink.setText(RunConfiguration.protoUrl + "/" + user.getOptionalUrl());
        } else {
            txtLink.setText(RunConfiguration.protoUrl + "/" + user.getUserId());
        }
    }

    private void setScreenView() {
        SharedPreferences preferences = activity.getSharedPreferences("Screens", Context.MODE_PRIVATE);
        SharedPreferences.Editor screenEditor = preferences.edit();
        screenEditor.putBoolean("WidgetScreen", true);
        screenEditor.apply();
    }

    private void setShowMessage(boolean showMess){

        SharedPreferences preferences = App.getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor scrollIconEdit = preferences.edit();
        scrollIconEdit.putBoolean("social_checked", showMess);
        scrollIconEdit.apply();
    }

    /**
     * Returns true when "social_checked" has never been stored.
     */
    private boolean getAskSetting(){
        SharedPreferences preferences = App.getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        return preferences.getBoolean("social_checked", true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // An analytics screen view is sent only when the app returns a tracker.
        Tracker t = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (t != null) {
            t.setScreenName(ScreenNames.getName(TrackerSocialFragment.class));
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    private void loadSocialWidgets() {
        socialWidgets.clear();
        // Clear-then-addAll keeps the adapter's list reference valid.
        socialWidgets.addAll(SocialWidgetManager.getWidgetsDisabled(SocialWidgetManager.PUBLIC_WIDGET_BEFORE, autoSave));
        socialAdapter.notifyDataSetChanged();
    }

    /**
     * Discards current children and adds one freshly built view per adapter position.
     */
    private void addViews() {
        listSocial.removeAllViews();
        for (int i = 0; i < socialAdapter.getCount(); i++) {
            listSocial.addView(socialAdapter.getView(i, null, listSocial));
        }
    }

    /**
     * Assumes every row is as tall as the first: a first row measuring 60 px with 5 widgets gives
     * 300 px. With an empty adapter, nothing is animated and the height is left as it is.
     */
    public void updateListHeight() {
        int totalHeight = 0;
        // UNSPECIFIED mode means the list width is only a hint for measuring the row.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listSocial.getWidth(), View.MeasureSpec.UNSPECIFIED);
        if (!socialAdapter.isEmpty()) {
            View listItem = socialAdapter.getView(0, null, listSocial);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight = listItem.getMeasuredHeight() * socialAdapter.getCount();
            animateListHeight(listSocial.getLayoutParams().height, totalHeight);
        }
    }

    /**
     * Each animation frame writes the value into the layout params height and requests a layout;
     * the transition lasts 300 ms with ease-in-out.
     */
    public void animateListHeight(int startHeight, int endHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                listSocial.getLayoutParams().height = val;
                listSocial.requestLayout();
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        animator.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onWidgetUpdate() {
        super.onWidgetUpdate();
        socialAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSocialWidgetChecked(SocialWidget widget, boolean isChecked) {
        switch (widget.getWidgetID()) {
            case SocialWidgetManager.PUBLIC_WIDGET_BEFORE:
                widget.setSelected(isChecked);
                if (!autoSave) {
                    EventBus.getBus().post(new SocialWidgetEvent(widget));
                }
                onWidgetUpdate();
                break;
            case SocialWidgetManager.FACEBOOK_WIDGET:
                if (isChecked) {
                    facebookLogIn(widget);
                } else {
                    widget.setSelected(false);
                    onWidgetUpdate();
                }
                break;
            case SocialWidgetManager.TWITTER_WIDGET:
                if (isChecked) {
                    twitterLogin(widget);
                } else {
                    widget.setSelected(false);
                    onWidgetUpdate();
                }
                break;
            case SocialWidgetManager.GOOGLE_WIDGET:
                if (isChecked) {
                    googleLogin(widget);
                } else {
                    widget.setSelected(false);
                    onWidgetUpdate();
                }
                break;
        }
    }

    /**
     * Persists every widget in the current list; nothing in this class calls it, so the caller
     * decides when.
     */
    public void saveWidgetState() {
        for (SocialWidget socialWidget : socialWidgets) {
            socialWidget.saveInstance();
        }
    }
}
