/*
 * Adapter for a list of training comments. Each row shows the author's photo and the comment date.
 * It also shows one styled text made of the author's full name, a space, and the comment with its
 * HTML removed. Clickable spans split that text. The author name opens that author's user screen.
 * When the comment has a target user id, the first @mention opens that user's screen. The rest
 * forwards the click to the optional CommentClickListener.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.TrainingComment;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.fragments.user.UserFragment;
import com.dorrador.tracknblog.utils.DateFormat;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentAdapter extends BaseAdapter {
    List<TrainingComment> comments = new ArrayList<TrainingComment>();
    LayoutInflater inflater;
    FragmentActivity activity;

    CommentClickListener listener;
    User dbUser;

    public CommentAdapter(List<TrainingComment> comments, FragmentActivity activity) {
        this.comments = comments;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        dbUser = UserRepo.getInstance().getUser(User.loadUserID());
    }

    public void setListener(CommentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TrainingComment comment = (TrainingComment) getItem(position);

        // A new row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.training_comment_item, parent, false);

        ImageView ivUserPic = (ImageView) view.findViewById(R.id.img_user_pic);
        final TextView txtContent = (TextView) view.findViewById(R.id.txt_content);
        TextView txtDate = (TextView) view.findViewById(R.id.txt_date);

        txtDate.setText(DateFormat.getTrainingDate(comment.getDateTime()));
        String url = UrlResolver.getImageUrl(comment.getUser().getPhoto());
        ImageLoader.getInstance().displayImage(url, ivUserPic);

        // The spannable text is name + " " + plain text; all span offsets below rely on this
        // layout.
        SpannableString ss = getSpannable(comment.getUser().getFullName(), stripHtml(comment.getText()));
        int start_to = -1;
        int end_to = -1;

        if (comment.getToUserID() != null) {
            // The pattern matches "@" followed by any run of letters, digits and underscores,
            // including an empty run. Only the first match is used.
            Pattern pattern = Pattern.compile("@[a-zA-Z0-9_]*");
            Matcher matcher = pattern.matcher(stripHtml(comment.getText()));
            // Example: author "Ann Lee" (7 characters) and text "@Bob_K hi". The match spans 0 to
            // 6, so the span covers 8 to 14, which is "@Bob_K" in "Ann Lee @Bob_K hi".
            if (matcher.find()) {
                final String mention = matcher.group();
                // offsets in the spannable are shifted by the author name and a space
                start_to = matcher.start() + comment.getUser().getFullName().length() + 1;
                end_to = matcher.end() + comment.getUser().getFullName().length() + 1;
                ss.setSpan(new MyClickableSpan(R.color.comment_to) {

                    @Override
                    public void onClick(View view) {
                        // Turns the mention into a display name, for example "@Bob_K" becomes "Bob
                        // K".
                        final String user = mention.replace("@", "").replace("_", " ");
                        openUserFragment(comment.getToUserID(), user);
                    }
                }, start_to, end_to, 0);
            }
        }

        ss.setSpan(new MyClickableSpan(R.color.comment_author) {
            @Override
            public void onClick(View view) {
                openUserFragment(comment.getUser().getUserId(), comment.getUser().getFullName());
            }
        }, 0, comment.getUser().getFullName().length(), 0);

        // The text span begins at the mention's end when a mention was found, and otherwise at the
        // end of the author name. Any text between the name and the mention gets no click span.
        ss.setSpan(new MyClickableSpan(R.color.comment_text) {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping the text does nothing.
                if (listener != null)
                    listener.onClick(comment);
            }
        }, end_to == -1 ? comment.getUser().getFullName().length() : end_to, ss.length(), 0);

        txtContent.setText(ss);
        // Without LinkMovementMethod the ClickableSpans would draw but would not receive taps.
        txtContent.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    /**
     * Takes a color resource id and resolves it through the adapter's activity each time it draws.
     * It turns off the default link underline so that spans look like plain colored text.
     */
    public abstract class MyClickableSpan extends ClickableSpan {

        int color;

        public MyClickableSpan(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            ds.setColor(activity.getResources().getColor(color));
            ds.setUnderlineText(false); // set to false to remove underline
        }
    }

    public interface CommentClickListener {
        void onClick(TrainingComment comment);
    }

    /**
     * Called for both the spannable and the mention matcher on the same input, so the match
     * offsets line up with the spannable's text.
     */
    public String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }

    private void openUserFragment(Long userID, String userFullName) {
        Intent intent = UserActivity.getStartIntent(activity, UserFragment.getBundle(userID, userFullName));
        activity.startActivity(intent);
    }

    /**
     * Colors only the first toUser.length() characters with the author color. The author click
     * span set later covers the same range.
     */
    public SpannableString getSpannable(String toUser, String commentText) {
        final String str = toUser + " " + commentText;
        SpannableString ss = new SpannableString(str);
        ForegroundColorSpan fcsRed = new ForegroundColorSpan(App.getContext().getResources().getColor(R.color.comment_author));
        ss.setSpan(fcsRed, 0, toUser.length(), 0);
        return ss;
    }
}
