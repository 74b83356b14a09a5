/*
 * Shows a track's comments and posts new ones. The track, user and an optional comment list come
 * through the arguments bundle; initArgs reads them in onActivityCreated, and onSaveInstanceState
 * writes the current values back into that bundle. When no comments were passed in, a
 * TrainingCommentsRequest fetches them and the result arrives in onRequestComplete. Tapping a
 * comment puts an "@Name " prefix into the input and remembers that author's id. The send button
 * posts through the Retrofit service and appends the returned comment. The field `comments` is the
 * list the adapter displays, so every change to it goes through that one list instance.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.CommentAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.TrainingCommentsRequest;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrainingComment;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TrackCommentFragment extends Fragment implements
        AsyncRequestExecutor.RequestListener, CommentAdapter.CommentClickListener {

    User user;
    Track track;

    Button btnSend;
    EditText edMessage;
    ListView listView;
    ProgressDialog prDialog;
    BaseActivity activity;
    CommentAdapter adapter;
    List<TrainingComment> comments = new ArrayList<>();

    String commentResponse;
    Long responseUserID;

    /**
     * Copies the list into an ArrayList because putSerializable needs a Serializable type and the
     * List interface is not one; the bundle gets a separate list from the caller's.
     */
    public static TrackCommentFragment getInstance(Track track, User user, List<TrainingComment> comments) {
        TrackCommentFragment fragment = new TrackCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("training", track);
        bundle.putSerializable("user", user);
        if(comments != null) {
            ArrayList<TrainingComment> items = new ArrayList<>(comments);
            bundle.putSerializable("comments", items);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Writes no "comments" key, so the field keeps its empty list and onActivityCreated fetches
     * the comments from the server.
     */
    public static TrackCommentFragment getInstance(Track track, User user) {
        TrackCommentFragment fragment = new TrackCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("training", track);
        bundle.putSerializable("user", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Absent keys leave the fields unchanged, so `comments` stays the empty ArrayList when nothing
     * was passed in. This must run before the adapter is built, because it can replace the list
     * instance.
     */
    private void initArgs() {
        Bundle bundle = getArguments();
        if(bundle.containsKey("training")) {
            track = (Track)bundle.getSerializable("training");
        }
        if(bundle.containsKey("user")) {
            user = (User)bundle.getSerializable("user");
        }
        if(bundle.containsKey("comments")) {
            comments = (List<TrainingComment>)bundle.getSerializable("comments");
        }
    }

    /**
     * Writes into the arguments bundle under the same keys initArgs reads, as Serializable values
     * like getInstance. "comments" is written only when the list is non-null.
     */
    private void saveToBundle(Bundle bundle) {
        bundle.putSerializable("training", track);
        bundle.putSerializable("user", user);
        if(comments != null) {
            bundle.putSerializable("comments", new ArrayList<>(comments));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_training_comment, container, false);
        btnSend = (Button) view.findViewById(R.id.btn_send);
        edMessage = (EditText) view.findViewById(R.id.edit_message);
        listView = (ListView) view.findViewById(R.id.comments_list);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        App application = (App) getActivity().getApplication();
        Tracker t = application.getTracker(
                App.TrackerName.APP_TRACKER);
        if(t != null) {
            t.setScreenName(ScreenNames.getName(TrackCommentFragment.class));
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeProgressDialog();
        // Uses the activity captured in onActivityCreated. When no view has focus, the early
        // return also skips restoring ADJUST_PAN, so ADJUST_RESIZE set in onActivityCreated stays
        // on the window.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if(view == null)
            return;
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initArgs();
        activity = (BaseActivity) getActivity();

        // ADJUST_RESIZE shrinks the layout above the keyboard so the list and the input stay
        // visible while typing.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setActionBar();

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String message = edMessage.getText().toString();
                // Only a zero-length message is rejected; a message of spaces passes and is
                // posted.
                if(message.isEmpty()) {
                    ViewUtils.showAlert(activity, -1,
                            activity.getString(R.string.message_empty));
                    return;
                }

                // Only address the reply if the message still starts with the "@name" prefix
                if(commentResponse == null || !message.startsWith(commentResponse)) {
                    // Example: after tapping a comment by "First Last", commentResponse is
                    // "@First_Last "; if the user erased that prefix, the id is cleared and the
                    // comment is posted to nobody in particular.
                    responseUserID = null;
                }

                showProgressDialog();

                App application = (App) activity.getApplication();
                Tracker t = application.getTracker(
                        App.TrackerName.APP_TRACKER);
                if(t != null) {
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(App.getContext().getString(R.string.ga_cat_track))
                            .setAction(App.getContext().getString(R.string.ga_action_add_comment)).build());
                }

                TrainingComment comment = new TrainingComment();
                comment.setToUserID(responseUserID);
                comment.setText(message);
                // Both ids are sent as strings. On success the input is cleared, the in-memory
                // track's count is raised by one and the server's returned comment is appended to
                // the shared list.
                ApiRequest.getService().postTrainingComment(String.valueOf(user.getUserId()), String.valueOf(track.getTrainingID()), comment, new Callback<TrainingComment>() {
                    @Override
                    public void success(TrainingComment comment, Response response) {
                        closeProgressDialog();
                        edMessage.setText("");
                        // This is the same track object that onSaveInstanceState writes back into
                        // the arguments, so the raised count survives recreation.
                        track.setNumComments(track.getNumComments() + 1);
                        comments.add(comment);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The dialog of a detached fragment was closed in onDestroyView, and there
                        // is no activity left for the alert.
                        if(getActivity() == null) {
                            return;
                        }
                        closeProgressDialog();
                        int resId = ApiRequest.resolveError(error);
                        showAlert(activity.getString(resId));
                    }
                });
            }
        });
        edMessage.requestFocus();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edMessage, InputMethodManager.SHOW_IMPLICIT);
        // A row tap and the adapter's own CommentClickListener callback both end in
        // onClick(comment), so they fill the input the same way.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TrainingComment comment = (TrainingComment) adapter.getItem(position);
                onClick(comment);
            }
        });

        // The adapter holds this exact list, so add, clear and addAll elsewhere show up after
        // notifyDataSetChanged. Assigning a new list to `comments` after this point would
        // disconnect it from the adapter.
        adapter = new CommentAdapter(comments, activity);
        listView.setAdapter(adapter);
        adapter.setListener(this);

        // Only a fragment created without comments, or with an empty list, asks the server; a
        // passed-in list is shown as is.
        if(comments.isEmpty()) {
            TrainingCommentsRequest request = new TrainingCommentsRequest(
                    String.valueOf(user.getUserId()),
                    String.valueOf(track.getTrainingID()));
            // The executor reports back through this fragment's RequestListener method,
            // onRequestComplete.
            new AsyncRequestExecutor<>(this, request).start();
        }
    }

    public void setActionBar() {
        activity.setTitle(R.string.add_comments);
    }

    public void showAlert(String msg) {
        // Needs an attached activity; the failure callback checks getActivity before calling this.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg).setCancelable(false).setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }
        );
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showProgressDialog() {
        // Each call creates a new dialog and overwrites the field, so closeProgressDialog
        // dismisses only the most recent one.
        prDialog = new ProgressDialog(activity);
        prDialog.setMessage(activity.getString(R.string.please_wait));
        prDialog.setCancelable(false);
        prDialog.show();
    }

    public void closeProgressDialog() {
        if(prDialog != null) {
            prDialog.dismiss();
        }
    }


    @Override
    public void onClick(TrainingComment comment) {
        // The prefix is put in front of any text already typed. Tapping two authors gives "@B_B
        // @A_A hello": only the last author's id is kept, and the startsWith check in the send
        // handler matches that leading prefix.
        responseUserID = comment.getUser().getUserId();
        commentResponse = "@" + comment.getUser().getFullName().replace(" ", "_") + " ";
        edMessage.setText(commentResponse + edMessage.getText());
        // Moves the cursor to the end so typing continues after the existing text.
        edMessage.setSelection(edMessage.length());
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // A result that arrives after the fragment is detached is dropped, because the toast and
        // the adapter need a live activity.
        if(getActivity() == null) {
            return;
        }
        closeProgressDialog();
        if(request instanceof TrainingCommentsRequest) {
            // Result code 2 is the case that replaces the list contents in place; every other code
            // is reported through resolveToast.
            if(result.getResultCode() == 2) {
                comments.clear();
                comments.addAll((List<TrainingComment>) result.getResult());
                adapter.notifyDataSetChanged();
            } else {
                result.resolveToast(activity);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves into the arguments bundle, which the framework keeps with the fragment, rather
        // than into outState; initArgs reads the same keys back after recreation.
        saveToBundle(getArguments());
    }
}
