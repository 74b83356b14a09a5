/*
 * Builds the rows of a user activity feed for a list view, turning each training entry into a card
 * with sport icon, stats title, photos, map preview, likes and comments, while any other entry
 * becomes an empty View. Each row is built once, cached in a Holder keyed by its FeedItem, and
 * returned from the cache on later getView calls. A FIFO queue trims that cache to the most
 * recently built items. Image loads report through ImagesListener to resolveMediaBlock, which
 * fades out the card's progress overlay once every expected image has settled. Like taps toggle
 * the button, send a request and redraw the counters when it completes.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.LikePostRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.TrainingCommentsRequest;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.models.Country;
import com.dorrador.tracknblog.db.models.FeedItem;
import com.dorrador.tracknblog.db.models.FeedTrack;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrainingComment;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.ui.activities.TrainingActivity;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.fragments.user.UserFragment;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.ui.helper.NonScrollableListHelper;
import com.dorrador.tracknblog.ui.view.CustomLinearLayout;
import com.dorrador.tracknblog.utils.DateFormat;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;

public class UserActionsAdapter extends BaseAdapter {
    private static final int MAX_LINES = 4;
    /**
     * How many recent row builds keep their holders; clearStack drops holders of items queued
     * earlier than this.
     */
    private static final int MAX_BUFFER_COUNT = 20;

    /**
     * Relative size applied to the duration and distance in the title header, so 1.3 draws them
     * 30% larger than the joining text.
     */
    private static final float FONT_INCREASE_SIZE = 1.3f;
    /**
     * Comments shown before the "view all" link appears; given to each comments adapter and
     * compared with the comment count in updateComments.
     */
    private static final int MIN_COUNT = 5;

    /**
     * The constructor stores the caller's list reference, so rows and counts always reflect
     * whatever that list holds at call time.
     */
    List<FeedItem> list = new ArrayList<>();
    /**
     * A WeakHashMap drops an entry once its FeedItem key is no longer strongly reachable; the
     * queue holds strong references to recently built items, keeping their rows alive.
     */
    Map<FeedItem, Holder> holders = new WeakHashMap<>();

    /**
     * Per-adapter cache of SportManager lookups, keyed by sport id.
     */
    Map<Integer, Sport> sports = new HashMap<>();
    /**
     * Items in the order their rows were built; the same item can appear more than once.
     */
    Queue<FeedItem> queue = new ArrayDeque<>();

    FragmentActivity context;
    Fragment fragment;
    LayoutInflater inflater;
    Handler handler;

    public UserActionsAdapter(FragmentActivity context, List<FeedItem> list, Fragment fragment) {
        this.list = list;
        this.context = context;
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        handler = new Handler();
    }

    public void clearHolders() {
        holders.clear();
    }

    /**
     * A null lookup result is stored too, but since get then returns null again, SportManager is
     * asked again on each later call for that id.
     */
    public Sport getSport(int id) {
        Sport sport = sports.get(id);
        if (sport == null) {
            sport = SportManager.getInstance().getSport(id);
            sports.put(id, sport);
        }

        return sport;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across changes to the list.
        return position;
    }

    // Drops cached holders of the oldest items once the buffer is full
    private void clearStack() {
        // Example: with twenty items queued, building a 21st row polls the oldest item and removes
        // its holder, so the next getView for that item builds its row from scratch.
        while (queue.size() > MAX_BUFFER_COUNT) {
            FeedItem item = queue.poll();
            holders.remove(item);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The passed-in view is not reused; rows come only from the holder cache or are built
        // anew, so the same FeedItem always gets its own row object.
        FeedItem item = (FeedItem) getItem(position);
        Holder holder = holders.get(item);
        // A holder without a view means the item was seen before but never got a card, for example
        // a news entry.
        if (holder == null || holder.view == null) {
            if (holder == null) {
                holder = new Holder();
                holders.put(item, holder);
                // Entries with no action, news entries and unknown types all render as an empty
                // View, but still get a holder and a place in the queue.
                if (item.getAction() == null) {
                    view = new View(context);
                } else {
                    String actionType = item.getActionType();
                    switch (actionType) {
                        case "training":
                            FeedTrack feedTraining = (FeedTrack) item.getAction();
                            User user = feedTraining.getUser();
                            // A training with no user gets an empty View because getTrainingView
                            // reads the owner's id and name.
                            if (user != null) {
                                view = getTrainingView(view, viewGroup, holder, item, feedTraining, position);
                            } else {
                                view = new View(context);
                            }

                            break;
                        case "news":
                            view = new View(context);
                            break;
                        default:
                            view = new View(context);
                            break;
                    }
                }
            } else {
                // An item that has a holder but no row gets a fresh empty View on each call and is
                // queued again.
                view = new View(context);
            }

            queue.add(item);
            clearStack();
        } else {
            view = holder.view;
        }


        return view;
    }

    private View getTrainingView(View view, ViewGroup viewGroup, Holder holder, final FeedItem item,
            final FeedTrack feedTraining, final int position) {
        View commentButton;

        final User owner = feedTraining.getUser();

        // Inflates with attachToRoot false so the list view, not this adapter, adds the row to its
        // parent.
        view = inflater.inflate(R.layout.item_user_feed, viewGroup, false);
        final View finalView = view;
        LinearLayout commentsBlock = (LinearLayout) finalView.findViewById(R.id.comments_block);

        // The comments adapter and its helper are stored in the holder so showAllComments and
        // updateComments can later reach them through the item.
        TrainingCommentsAdapter adapter = new TrainingCommentsAdapter(feedTraining.getComments(),
                context);
        adapter.setMinCount(MIN_COUNT);
        holder.commentsAdapterMap = adapter;
        holder.commentsHelperMap = new NonScrollableListHelper(commentsBlock, adapter);

        TextView viewAllComments = (TextView) finalView.findViewById(R.id.txt_view_all_comments);
        viewAllComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAllComments(view, item);
            }
        });

        TextView icon = (TextView) finalView.findViewById(R.id.img_sport_icon);

        Sport sport = getSport(feedTraining.getSport());
        if (sport != null) {
            IconsHelper.setSportIcon(sport, icon);
        }

        final TextView previewText = (TextView) finalView.findViewById(R.id.txt_preview_text);

        previewText.setText(getPreviewText(feedTraining));
        final ImageView mapPreview = (ImageView) finalView.findViewById(R.id.img_map_preview);

        TextView likeButton = (TextView) finalView.findViewById(R.id.btn_like);

        if (feedTraining.isLikedByMe()) {
            likeButton.setSelected(true);
        }
        final CustomLinearLayout mediaBlock = (CustomLinearLayout) finalView.findViewById(R.id.block_media);
        final RelativeLayout blockProgress = (RelativeLayout) finalView.findViewById(R.id.block_progress);
        // Keeps the progress overlay exactly as tall as the media block, so it covers the photos
        // until resolveMediaBlock fades it out.
        mediaBlock.setSizeListener(new CustomLinearLayout.SizeListener() {
            @Override
            public void onSizeChanged(int w, int h) {
                ViewGroup.LayoutParams layoutParams = blockProgress.getLayoutParams();
                layoutParams.height = h;
                blockProgress.requestLayout();
            }
        });

        View userNameBlock = finalView.findViewById(R.id.block_user_name);
        // When the card belongs to the current user, the name block is made inert instead of
        // opening a user screen; the same flag is passed on to TrainingActivity.
        final boolean same = (User.loadUserID().equals(owner.getUserId()));
        if (!same) {
            userNameBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = UserFragment.getBundle(owner);
                    Intent intent = UserActivity.getStartIntent(context, args);
                    context.startActivity(intent);
                }
            });
        } else {
            userNameBlock.setFocusable(false);
            userNameBlock.setClickable(false);
        }

        // The image area, the title and the preview block all open the same training screen.
        finalView.findViewById(R.id.images_block_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = TrainingActivity.getStartIntent(context, feedTraining, owner, same);
                context.startActivity(intent);
            }
        });
        finalView.findViewById(R.id.block_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = TrainingActivity.getStartIntent(context, feedTraining, owner, same);
                context.startActivity(intent);
            }
        });
        finalView.findViewById(R.id.preview_block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = TrainingActivity.getStartIntent(context, feedTraining, owner, same);
                context.startActivity(intent);
            }
        });
        likeButton.setTypeface(RetinaIconsFont.getInstance());

        final RelativeLayout likeWrap = (RelativeLayout) finalView.findViewById(R.id.btn_like_wrap);
        likeWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App application = (App) context.getApplication();
                Tracker tracker = application.getTracker(App.TrackerName.APP_TRACKER);
                if (tracker != null) {
                    tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(App.getContext().getString(R.string.ga_cat_track))
                                    .setAction(App.getContext().getString(R.string.ga_action_like))
                                    .build()
                    );
                }
                // The selection is flipped before the request is built, so the request receives
                // the inverse of the new state: tapping an unselected button selects it and passes
                // false.
                likeWrap.setSelected(!likeWrap.isSelected());
                LikePostRequest likePostRequest = new LikePostRequest(String.valueOf(owner.getUserId()),
                        feedTraining, !likeWrap.isSelected());
                // When the request completes, the listener redraws this row's counters from
                // feedTraining. The executor holds it weakly, so the button keeps it until then.
                RequestExecutorListener listener = new RequestExecutorListener(finalView, item, feedTraining);
                likeWrap.setTag(listener);

                AsyncRequestExecutor asyncRequestExecutor = new AsyncRequestExecutor(listener, likePostRequest);
                asyncRequestExecutor.start();
            }
        });

        commentButton = finalView.findViewById(R.id.btn_comment);

        TextView imgComment = (TextView) finalView.findViewById(R.id.img_btn_comment);
        imgComment.setTypeface(RetinaIconsFont.getInstance());

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same screen as the other regions, with the extra "comment" argument passed to
                // getStartIntent.
                Intent intent = TrainingActivity.getStartIntent(context, feedTraining, owner, same, "comment");
                context.startActivity(intent);
            }
        });

        View otherButton = finalView.findViewById(R.id.btn_other);
        // The position travels on the view's tag, so the fragment's context menu code can tell
        // which row the menu was opened from.
        otherButton.setTag(position);
        fragment.registerForContextMenu(otherButton);
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.openContextMenu(v);
            }
        });

        // The wrap is the view whose selection the click handler toggles, so it must start in the
        // liked state as well as the icon.
        if (feedTraining.isLikedByMe()) {
            likeWrap.setSelected(true);
        }

        // The holder is already in the map at this point, which updateComments relies on; photo
        // and preview listeners may call resolveMediaBlock before this method returns.
        loadPhotos(finalView, item, feedTraining);
        updateTrainingInfo(finalView, item, feedTraining);

        updateHeight(mapPreview);
        updateComments(item, feedTraining, finalView);
        // Stored last so getView reuses the row only once it is fully built.
        holder.view = finalView;
        return view;
    }

    private void showAllComments(View view, FeedItem feedItem) {
        // Hides the "view all" link for good, then re-fills the comments block with the adapter in
        // show-all mode.
        view.setVisibility(View.GONE);
        Holder holder = holders.get(feedItem);
        if (holder != null) {
            holder.commentsAdapterMap.setShowAll(true);
            holder.commentsHelperMap.fillList();
        }
    }

    /**
     * Returns without effect for items whose holder has been evicted. An image counts as settled
     * when its view has a drawable or a Boolean tag, which ImagesListener sets on failure or
     * cancel. Only when the map preview, if one exists, and the first one, two or three photos,
     * matching the image count, are all settled does the overlay fade out.
     */
    public void resolveMediaBlock(View view, FeedItem feedItem, FeedTrack feedTraining) {
        Holder holder = holders.get(feedItem);
        if (holder == null)
            return;

        boolean finished = true;
        // The map preview is checked only when the training has a preview image; otherwise
        // finished stays true.
        if (!TextUtils.isEmpty(feedTraining.getPreviewImage())) {
            ImageView mapPreviewV = (ImageView) view.findViewById(R.id.img_map_preview);
            Drawable drawable = mapPreviewV.getDrawable();
            Boolean boolTag = (Boolean) mapPreviewV.getTag();
            finished = !(drawable == null && boolTag == null);
        }

        ImageView photoV = (ImageView) view.findViewById(R.id.img_photo1);
        Drawable drawable = photoV.getDrawable();
        Boolean boolTag = (Boolean) photoV.getTag();

        photoV = (ImageView) view.findViewById(R.id.img_photo2);
        Drawable drawable2 = photoV.getDrawable();
        Boolean boolTag2 = (Boolean) photoV.getTag();

        photoV = (ImageView) view.findViewById(R.id.img_photo3);
        Drawable drawable3 = photoV.getDrawable();
        Boolean boolTag3 = (Boolean) photoV.getTag();

        // Example: with two images where the first photo has a drawable and the second has a true
        // tag after failing, nothing sets finished to false, so the overlay fades. With no image
        // list, only the map preview decides.
        List<OnlineTrackImage> images = feedTraining.getImages();
        if (images != null) {
            if (images.size() == 1) {
                if (drawable == null && boolTag == null) {
                    finished = false;
                }
            } else if (images.size() == 2) {
                if ((drawable == null && boolTag == null) || (drawable2 == null && boolTag2 == null)) {
                    finished = false;
                }
            } else if (images.size() >= 3) {
                if ((drawable == null && boolTag == null) || (drawable2 == null && boolTag2 == null)
                        || (drawable3 == null && boolTag3 == null)) {
                    finished = false;
                }
            }
        }

        if (!finished) {
            return;
        }

        final View blockProgress = view.findViewById(R.id.block_progress);
        // Fades the overlay from opaque to transparent over 300 ms, then removes it from layout
        // when the animation ends.
        ObjectAnimator anim = ObjectAnimator.ofFloat(blockProgress, "alpha", 1.0f, 0.0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(300);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                blockProgress.clearAnimation();
                blockProgress.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        anim.start();
    }

    private void updateTrainingInfo(View view, FeedItem item, FeedTrack feedTraining) {
        final com.dorrador.tracknblog.db.models.User user = feedTraining.getUser();

        TextView txtDesc = (TextView) view.findViewById(R.id.txt_desc);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        View previewBlock = view.findViewById(R.id.preview_block);
        ImageView imgCountryFlag = (ImageView) view.findViewById(R.id.img_country_flag);

        TextView txtLike = (TextView) view.findViewById(R.id.txt_like);
        TextView txtComments = (TextView) view.findViewById(R.id.txt_comments);
        TextView imgLike = (TextView) view.findViewById(R.id.img_like);
        TextView imgComments = (TextView) view.findViewById(R.id.img_comments);

        TextView txtUser = (TextView) view.findViewById(R.id.txt_user);
        ImageView userImage = (ImageView) view.findViewById(R.id.img_user);
        ImageView imgMapPreview = (ImageView) view.findViewById(R.id.img_map_preview);

        // Fills the card header from the training's user; called again after a like request to
        // refresh the counters in place.
        txtUser.setText(user.getFirstName() + " " + user.getLastName());
        TextView txtDate = (TextView) view.findViewById(R.id.txt_date);

        String picUrl = UrlResolver.getImageUrl(user.getPhoto());

        imgLike.setTypeface(RetinaIconsFont.getInstance());
        imgComments.setTypeface(RetinaIconsFont.getInstance());

        ImageLoader.getInstance().displayImage(picUrl, userImage);

        Stat stats = feedTraining.getStats();

        // The description is rendered as HTML and hidden when empty so it takes no space.
        if (!TextUtils.isEmpty(feedTraining.getDescription())) {
            txtDesc.setText(Html.fromHtml(feedTraining.getDescription()));
            txtDesc.setVisibility(View.VISIBLE);
        } else {
            txtDesc.setVisibility(View.GONE);
        }
        if (stats != null && getSport(feedTraining.getSport()) != null) {
            // Group 0 uses the XC values and shows a header only when both XC duration and
            // distance exist. Other groups always use the general duration and distance. Without
            // stats or a known sport the title is left as it is.
            int group = getSport(feedTraining.getSport()).getGroup();
            String dur = null;
            String dis = null;
            if (group == 0) {
                if (stats.getXcDuration() != null && stats.getXcDistance() != null) {
                    dur = new String(stats.getXcDurationSpannable().toString());
                    dis = new String(stats.getXcDistanceSpannable().toString());
                }
            } else {
                dur = new String(stats.getDurationStr());
                dis = new String(stats.getDistaceSpannableHeader().toString());
            }

            if (dur != null && dis != null) {
                SpannableString header = getSpannableHeader(dur, dis);
                txtTitle.setText(header);
            }
        }

        Country country = feedTraining.getCountry();
        String previewImage = feedTraining.getPreviewImage();
        // Without a preview image the block is hidden and no load starts; on a failed load the
        // listener hides the block too.
        if (!TextUtils.isEmpty(previewImage)) {
            previewBlock.setVisibility(View.VISIBLE);
            String imgUrl = UrlResolver.getImageUrl(previewImage);
            ImageLoader.getInstance().displayImage(imgUrl, imgMapPreview, new ImagesListener(new View[]{
                    previewBlock}, view, item, feedTraining));
        } else {
            previewBlock.setVisibility(View.GONE);
        }
        // The country object is read without a null check; the flag is only requested when its
        // code is non-empty.
        if (!TextUtils.isEmpty(country.getCode())) {
            String flagPicUrl = UrlResolver.getFlagPicUrl(country.getCode());
            ImageLoader.getInstance().displayImage(flagPicUrl, imgCountryFlag);
        }

        // Counters and their icons are hidden at zero; for example, a rating of 0 hides both the
        // like count and the like icon.
        if (feedTraining.getRating() > 0) {
            txtLike.setVisibility(View.VISIBLE);
            imgLike.setVisibility(View.VISIBLE);
            txtLike.setText(feedTraining.getRatingStr());
        } else {
            txtLike.setVisibility(View.GONE);
            imgLike.setVisibility(View.GONE);
        }

        if (feedTraining.getNumComments() > 0) {
            txtComments.setVisibility(View.VISIBLE);
            imgComments.setVisibility(View.VISIBLE);
            txtComments.setText(feedTraining.getNumCommentsStr());
        } else {
            imgComments.setVisibility(View.GONE);
            txtComments.setVisibility(View.GONE);
        }

        // Shows the training end time in the DateFormat relative form.
        txtDate.setText(DateFormat.getTimeLeft(feedTraining.getEndTime()));
    }

    public void updateImagesBlock(FeedItem item, FeedTrack feedTraining, View view, List<OnlineTrackImage> images) {
        final View imagesBlockWrap = view.findViewById(R.id.images_block_wrap);
        final View imagesBlock = view.findViewById(R.id.images_block);
        final View rightBlock = view.findViewById(R.id.right_block);
        final View previewBlock = view.findViewById(R.id.preview_block);
        ImageView photo1 = (ImageView) view.findViewById(R.id.img_photo1);
        ImageView photo2 = (ImageView) view.findViewById(R.id.img_photo2);
        ImageView photo3 = (ImageView) view.findViewById(R.id.img_photo3);

        // With no images both the block and its clickable wrapper are hidden; resolveMediaBlock
        // then has no photos to wait for.
        if (images == null || images.isEmpty()) {
            imagesBlock.setVisibility(View.GONE);
            imagesBlockWrap.setVisibility(View.GONE);
            return;
        }

        // One image: height is width divided by 1.5, the right column is hidden and only the first
        // photo is loaded.
        if (images.size() == 1) {
            updateImagesHeight(1.5, imagesBlock);
            setPhoto(item, feedTraining, view, photo1, images.get(0), previewBlock);
            rightBlock.setVisibility(View.GONE);
            photo2.setVisibility(View.GONE);
            photo3.setVisibility(View.GONE);
        } else if (images.size() == 2) {
            // Two images: equal weights of 1.5 give the first photo and the right block half the
            // width each.
            rightBlock.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) photo1.getLayoutParams()).weight = 1.5f;
            ((LinearLayout.LayoutParams) rightBlock.getLayoutParams()).weight = 1.5f;
            updateImagesHeight(3.1, imagesBlock);
            setPhoto(item, feedTraining, view, photo1, images.get(0), previewBlock);
            setPhoto(item, feedTraining, view, photo2, images.get(1), previewBlock);
            photo3.setVisibility(View.GONE);
        } else if (images.size() >= 3) {
            // Three or more images: weights 1 and 2 give the first photo one third of the width
            // and the right block two thirds; images beyond the third are not shown.
            rightBlock.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) photo1.getLayoutParams()).weight = 1.f;
            ((LinearLayout.LayoutParams) rightBlock.getLayoutParams()).weight = 2.f;
            updateImagesHeight(2.3, imagesBlock);
            setPhoto(item, feedTraining, view, photo1, images.get(0), previewBlock);
            setPhoto(item, feedTraining, view, photo2, images.get(1), previewBlock);
            setPhoto(item, feedTraining, view, photo3, images.get(2), previewBlock);
        }
        imagesBlockWrap.setVisibility(View.VISIBLE);
        imagesBlockWrap.requestLayout();
        imagesBlock.requestLayout();
        imagesBlock.setVisibility(View.VISIBLE);
    }

    /**
     * Height is the screen width minus list_padding, divided by the ratio; example: 1080 minus 40
     * is 1040, so ratio 1.5 gives 693, 3.1 gives 335 and 2.3 gives 452.
     */
    private void updateImagesHeight(double ratio, View imagesBlock) {
        int width = context.getWindowManager().getDefaultDisplay().getWidth();
        int dimension = (int) context.getResources().getDimension(R.dimen.list_padding);
        width -= dimension;
        int height = (int) (width / ratio);
        imagesBlock.getLayoutParams().height = height;
    }

    public void setPhoto(FeedItem item, FeedTrack feedTraining, View feedView, ImageView imageView, OnlineTrackImage
            track, View previewBlock) {
        imageView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(UrlResolver.getImageUrl(track.getThumbnail()), imageView,
                new ImagesListener(new View[]{previewBlock}, feedView, item, feedTraining));
    }

    public void loadPhotos(View view, FeedItem feedItem, FeedTrack feedTraining) {
        updateImagesBlock(feedItem, feedTraining, view, feedTraining.getImages());
    }

    /**
     * Sets the map preview height to half the padded screen width; example: 1080 minus 40 padding
     * is 1040, giving 520.
     */
    private void updateHeight(ImageView mapPreview) {
        int width = context.getWindowManager().getDefaultDisplay().getWidth();
        int dimension = (int) context.getResources().getDimension(R.dimen.list_padding);
        width -= dimension;
        width = width / 2;

        mapPreview.getLayoutParams().height = width;
    }

    /**
     * One instance per image load. On failure or cancel it hides the dependent views and marks the
     * image view as settled, and every terminal callback asks resolveMediaBlock to re-check, so
     * whichever image settles last triggers the fade.
     */
    private class ImagesListener implements ImageLoadingListener {
        View[] depViews;
        FeedTrack feedTraining;
        View feedView;
        FeedItem feedItem;

        private ImagesListener(View[] depViews, View feedView, FeedItem feedItem, FeedTrack feedTraining) {
            this.feedView = feedView;
            this.feedTraining = feedTraining;
            this.feedItem = feedItem;
            this.depViews = depViews;
        }

        @Override
        public void onLoadingStarted(String s, View view) {
            // Clears any settled mark left by an earlier load, so the image counts as pending
            // until this load ends.
            view.setTag(null);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason reason) {
            for (int i = 0; i < depViews.length; i++) {
                View depView = depViews[i];
                depView.setVisibility(View.GONE);
            }
            // The true tag lets resolveMediaBlock count a failed image as settled even though it
            // has no drawable.
            view.setTag(Boolean.valueOf(true));
            resolveMediaBlock(feedView, feedItem, feedTraining);
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // A successful load leaves a drawable on the view, which is what resolveMediaBlock
            // checks for.
            resolveMediaBlock(feedView, feedItem, feedTraining);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            for (int i = 0; i < depViews.length; i++) {
                View depView = depViews[i];
                depView.setVisibility(View.GONE);
            }
            view.setTag(Boolean.valueOf(true));
            resolveMediaBlock(feedView, feedItem, feedTraining);
        }
    }

    /**
     * Example: duration "1:20" and distance "15 km" give "1:20 in 15 km", where characters 0 to 4
     * are enlarged and set in sans-serif, and characters 8 to 13 are enlarged.
     */
    public SpannableString getSpannableHeader(String duration, String distance) {

        String trainingTitle = duration + " in " + distance;

        SpannableString ssb = new SpannableString(trainingTitle);

        ssb.setSpan(new RelativeSizeSpan(FONT_INCREASE_SIZE), 0, duration.length(), 0);
        ssb.setSpan(new TypefaceSpan("sans-serif"), 0, duration.length(), 0);
        ssb.setSpan(new RelativeSizeSpan(FONT_INCREASE_SIZE), ssb.length() - distance.length(), ssb.length(), 0);

        return ssb;
    }

    /**
     * Produces "location, date", or only the date when the location is null.
     */
    private String getPreviewText(Track feedTraining) {
        StringBuilder builder = new StringBuilder();
        if (feedTraining.getLocation() != null) {
            builder.append(feedTraining.getLocation());
            builder.append(", ");
        }
        builder.append(DateFormat.getTrainingDate(feedTraining.getEndTime()));
        return builder.toString();
    }

    private void updateComments(FeedItem feedItem, FeedTrack feedTraining, View view) {
        Holder holder = holders.get(feedItem);

        List<TrainingComment> comments = feedTraining.getComments();
        LinearLayout commentsBlock = (LinearLayout) view.findViewById(R.id.comments_block);
        TextView textViewAllComments = (TextView) view.findViewById(R.id.txt_view_all_comments);
        View commentsDivider = view.findViewById(R.id.comments_divider);
        TrainingCommentsAdapter commentsAdapter = holder.commentsAdapterMap;
        // The link appears only while more than MIN_COUNT comments exist and not all are shown;
        // example: 7 comments show the formatted view_all_comments text with 7.
        if (comments.size() > MIN_COUNT && !commentsAdapter.isShowAll()) {
            textViewAllComments.setText(String.format(context.getString(R.string.view_all_comments), comments.size()));
            textViewAllComments.setVisibility(View.VISIBLE);
        } else {
            textViewAllComments.setVisibility(View.GONE);
        }

        // Re-fills the comments block from the adapter, which limits the count unless show-all is
        // on.
        if (holder.commentsHelperMap != null) {
            holder.commentsHelperMap.fillList();
        }

        // With no comments the divider and block are both hidden, leaving no empty space under the
        // card.
        if (comments.isEmpty()) {
            commentsDivider.setVisibility(View.GONE);
            commentsBlock.setVisibility(View.GONE);
        } else {
            commentsDivider.setVisibility(View.VISIBLE);
            commentsBlock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Per-item cache entry; view stays null for items that never got a training card.
     */
    private class Holder {
        public TrainingCommentsAdapter commentsAdapterMap;
        public NonScrollableListHelper commentsHelperMap;

        public View view;
    }

    /**
     * Completion callback for requests started from a card, holding the row, item and training it
     * must redraw.
     */
    private class RequestExecutorListener implements AsyncRequestExecutor.RequestListener {
        FeedTrack feedTraining;
        View view;
        FeedItem feedItem;

        private RequestExecutorListener(View view, FeedItem feedItem, FeedTrack feedTraining) {
            this.view = view;
            this.feedTraining = feedTraining;
            this.feedItem = feedItem;
        }

        @Override
        public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
            // A finished like request redraws the header and counters from the stored training.
            if (request instanceof LikePostRequest) {
                updateTrainingInfo(view, feedItem, feedTraining);
            }
            if (request instanceof TrainingCommentsRequest) {
                result.getResultCode();
            }
        }
    }

}
