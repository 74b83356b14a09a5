/*
 * Renders training comments as clickable text rows, showing only the first minCount comments until
 * showAll is set. getSpannable builds each row as the author's name, a space and the comment text
 * with HTML removed. The name gets a span that opens the author's profile. When the comment has a
 * recipient, the first @mention in the text gets a span that opens the recipient's profile. Both
 * spans go through openUserFragment, which starts the user activity from the adapter's activity.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.TrainingComment;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.fragments.user.UserFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrainingCommentsAdapter extends BaseAdapter {

    List<TrainingComment> comments = new ArrayList<>();
    LayoutInflater inflater;
    boolean showAll;
    /**
     * getCount shows the smaller of minCount and the list size unless showAll is set; for example
     * 5 comments with the default 3 show 3.
     */
    public int minCount = 3;

    FragmentActivity activity;

    User dbUser;

    public TrainingCommentsAdapter(List<TrainingComment> data, FragmentActivity activity) {
        super();

        this.comments = data;
        inflater = LayoutInflater.from(activity);
        dbUser = UserRepo.getInstance().getUser(User.loadUserID());
        this.activity = activity;
    }

    @Override
    public int getCount() {
        int count;
        if (showAll)
            count = comments.size();
        else if (comments.size() > minCount)
            count = minCount;
        else
            count = comments.size();
        return count;
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        TextView view1 = (TextView) inflater.inflate(R.layout.comment_txt, viewGroup, false);

        final TrainingComment comment = (TrainingComment)getItem(i);


        SpannableString spanText = getSpannable(comment.getUser().getFullName(), stripHtml(comment.getText()));


        if(comment.getToUserID() != null) {

            // The pattern also matches a bare '@', and only the first match is linked.
            Pattern pattern = Pattern.compile("@[a-zA-Z0-9_]*");
            final Matcher matcher = pattern.matcher(comment.getText());

            if (matcher.find()) {

                int startTo = matcher.start();

                // offset by the author's name and the following space
                int start = startTo + comment.getUser().getFullName().length() + 1;

                // Example: author 'Ann' and text 'hi @bob'. The match spans 3 to 7, so start is
                // 3+3+1 = 7 and end is 7+4 = 11, covering '@bob' in 'Ann hi @bob'.
                int end = start + matcher.end() - startTo;

                final String result = matcher.group();
                ClickableSpan clickableSpan = new MyClickableSpan(R.color.comment_to) {



                    @Override
                    public void onClick(View view) {


                        // Turns the handle into a display name by dropping '@' and replacing
                        // underscores with spaces, so '@john_doe' becomes 'john doe'.
                        String userName = result.replace("@","").replace("_", " ");

                        openUserFragment(comment.getToUserID(), userName);
                    }




                };
                spanText.setSpan(clickableSpan, start, end, 0);
            }
        }

        ClickableSpan clickableSpan = new MyClickableSpan(R.color.comment_author) {
            @Override
            public void onClick(View view) {

                openUserFragment(comment.getUser().getUserId(), comment.getUser().getFullName());
            }

        };

        // The author span covers exactly the name prefix that getSpannable places before the
        // space.
        spanText.setSpan(clickableSpan, 0, comment.getUser().getFullName().length(), 0);

        view1.setText(spanText);
        // LinkMovementMethod is what lets taps reach the ClickableSpans.
        view1.setMovementMethod(LinkMovementMethod.getInstance());

        return view1;
    }

    private void openUserFragment(Long userId, String name)
    {
        Intent intent = UserActivity.getStartIntent(activity, UserFragment.getBundle(userId, name));
        activity.startActivity(intent);
    }

    public String stripHtml(String html) {

        Spanned htmlSpan;
        htmlSpan = Html.fromHtml(html);
        return htmlSpan.toString();
    }



    public SpannableString getSpannable(String name, String text)
    {


        // The single space after the name is why the mention offset in getView adds one.
        SpannableString span = new SpannableString(name+" "+text);

        span.setSpan(new ForegroundColorSpan(App.getContext().getResources().getColor(R.color.comment_author)),0,name.length(),0);

        return span;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public boolean isShowAll() {
        return showAll;
    }

    public int getMinCount() {
        return minCount;
    }


    /**
     * Draws its text in the given colour resource with no underline, resolving the colour through
     * the activity each time it is drawn; subclasses supply onClick.
     */
    public abstract class MyClickableSpan extends ClickableSpan {

        int color;

        public MyClickableSpan(int color)
        {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(activity.getResources().getColor(color));
            ds.setUnderlineText(false);
        }
    }

}
