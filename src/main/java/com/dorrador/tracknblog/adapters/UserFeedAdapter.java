/*
 * Builds one row view for each feed track in an Android list of training posts and caches it. A
 * row shows the author, sport icon, distance and time header, description, map preview, up to
 * three photos, like and comment counts, and the first comments. getView builds a row once and
 * stores it in a Holder keyed by the feed object, and a queue keeps only the newest twenty
 * holders, so a row scrolled back into view reuses its own view instead of the recycled
 * convertView. Image loads report back through ImagesListener, which calls resolveMediaBlock to
 * fade the progress overlay once every expected image has loaded or failed. Like taps send an
 * async request whose listener refreshes that row's counts when the answer arrives.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.Display;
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
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.Country;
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

public class UserFeedAdapter extends BaseAdapter {

    /**
     * Scale applied to both the distance and the time inside the header built by
     * getSpannableHeader.
     */
    private static final float FONT_INCREASE_SIZE = 1.3f;
    List<FeedTrack> list = new ArrayList<>();
    /**
     * Cached row state per feed; weak keys let an entry vanish once its FeedTrack is no longer
     * reachable elsewhere, and clearStack also evicts entries in creation order.
     */
    Map<FeedTrack, Holder> holders = new WeakHashMap<>();
    /**
     * Sports by id, filled lazily by getSport.
     */
    Map<Integer, Sport> sports = new HashMap<>();
    /**
     * Feeds in the order their holders were created; clearStack polls from the head to evict the
     * oldest.
     */
    Queue<FeedTrack> queue = new ArrayDeque<>();
    FragmentActivity context;
    LayoutInflater inflater;
    Handler handler;
    Fragment fragment;
    /**
     * Signed-in user, used to tell the author's own posts from other users' posts; loaded here and
     * looked up again in getView while it is still null.
     */
    User dbUser;
    /**
     * Number of comments shown before the "view all" link appears.
     */
    private static final int MIN_COUNT = 5;
    private static final int MAX_LINES = 4;
    /**
     * Largest number of holders kept; a twenty-first entry causes the oldest one to be evicted.
     */
    private static final int MAX_BUFFER_COUNT = 20;

    /**
     * Keeps the caller's list object itself, so later changes to that list show through getCount
     * and getItem.
     */
    public UserFeedAdapter(FragmentActivity context, List<FeedTrack> list, Fragment fragment) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        handler = new Handler();
        this.fragment = fragment;
        dbUser = UserRepo.getInstance().getUser(User.loadUserID());
    }

    /**
     * Drops every cached row so the next getView call inflates fresh views; getView otherwise
     * returns the old view, so this is needed before changed data for an already built feed can
     * appear. The eviction queue keeps its entries.
     */
    public void clearHolders() {
        holders.clear();
    }

    /**
     * Returns the sport from the local map and asks SportManager on a miss. A null answer is
     * stored too, but it reads back as a miss, so that id is looked up again on each call.
     */
    public Sport getSport(Integer sportId) {
        Sport sport = sports.get(sportId);
        if (sport == null) {
            sport = SportManager.getInstance().getSport(sportId);
            sports.put(sportId, sport);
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
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    /**
     * Evicts from the oldest end until at most MAX_BUFFER_COUNT feeds remain. For example, with
     * twenty queued, adding a twenty-first polls the first and removes its holder, so that feed's
     * row is rebuilt the next time it is shown.
     */
    private void clearStack() {
        while (queue.size() > MAX_BUFFER_COUNT) {
            FeedTrack track = queue.poll();
            holders.remove(track);
        }
    }

    /**
     * Only delegates; rows already cached in holders are not rebuilt by it (see clearHolders).
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Returns the feed's cached row when there is one and ignores convertView, so each feed keeps
     * its own view and listeners. Otherwise it inflates a new row, wires comments, clicks and
     * likes, starts the image loads, and stores the view in the holder only at the end.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final FeedTrack feed = (FeedTrack) getItem(position);
        final User user = feed.getUser();
        Holder holder = holders.get(feed);

        if (holder != null && holder.view != null) {
            return holder.view;
        }

        // An existing holder without a view is reused. A new holder is registered in the eviction
        // queue straight away, which can evict an older feed.
        if (holder == null) {
            holder = new Holder();
            holders.put(feed, holder);
            queue.add(feed);
            clearStack();
        }

        final View view = inflater.inflate(R.layout.item_user_feed, parent, false);

        if (feed == null) {
            return view;
        }

        LinearLayout commentsBlock = (LinearLayout) view.findViewById(R.id.comments_block);
        // Each row gets its own comments adapter and helper, kept in the holder so showAllComments
        // and updateComments can reach them later.
        holder.commentsAdapterMap = new TrainingCommentsAdapter(feed.getComments(), context);
        holder.commentsAdapterMap.setMinCount(MIN_COUNT);
        holder.commentsHelperMap = new NonScrollableListHelper(commentsBlock, holder.commentsAdapterMap);
        TextView textViewAllComments = (TextView) view.findViewById(R.id.txt_view_all_comments);
        textViewAllComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllComments(v, feed);
            }
        });
        final TextView imgSportId = (TextView) view.findViewById(R.id.img_sport_icon);
        // Looked up through the cache; when the sport is unknown, the icon is left as inflated.
        Sport sport = getSport(feed.getSport());

        if (sport != null) {
            IconsHelper.setSportIcon(sport, imgSportId);
        }
        TextView txtPreview = (TextView) view.findViewById(R.id.txt_preview_text);
        String previewText = getPreviewText(feed);
        txtPreview.setText(previewText);
        final ImageView imgMap = (ImageView) view.findViewById(R.id.img_map_preview);


        final TextView btnLike = (TextView) view.findViewById(R.id.btn_like);
        if (feed.isLikedByMe()) {
            btnLike.setSelected(true);
        }
        final CustomLinearLayout blockMedia = (CustomLinearLayout) view.findViewById(R.id.block_media);
        final RelativeLayout blockProgress = (RelativeLayout) view.findViewById(R.id.block_progress);
        // Keeps the progress overlay the same height as the media block, so it covers the images
        // while they load.
        blockMedia.setSizeListener(new CustomLinearLayout.SizeListener() {
            @Override
            public void onSizeChanged(int w, int h) {
                blockProgress.getLayoutParams().height = h;
                blockProgress.requestLayout();
            }
        });

        final View blockUserName = view.findViewById(R.id.block_user_name);
        // Looks up the signed-in user again when the constructor found none.
        if (dbUser == null) {
            dbUser = UserRepo.getInstance().getUser(User.loadUserID());
        }
        // True only for the signed-in user's own post; with no signed-in user, every post counts
        // as someone else's.
        final boolean userEquals = dbUser != null && dbUser.getUserId().equals(user.getUserId());
        // Other users' names open their profile; on the user's own post the name block is made
        // inert.
        if (!userEquals) {
            blockUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = UserActivity.getStartIntent(context, UserFragment.getBundle(user));
                    context.startActivity(intent);
                }
            });
        } else {
            blockUserName.setFocusable(false);
            blockUserName.setClickable(false);
        }

        // The images, the title and the preview each open the training screen with the same
        // arguments.
        view.findViewById(R.id.images_block_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = TrainingActivity.getStartIntent(context, feed, user, userEquals);
                context.startActivity(intent);
            }
        });
        view.findViewById(R.id.block_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = TrainingActivity.getStartIntent(context, feed, user, userEquals);
                context.startActivity(intent);
            }
        });
        view.findViewById(R.id.preview_block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = TrainingActivity.getStartIntent(context, feed, user, userEquals);
                context.startActivity(intent);
            }
        });
        btnLike.setTypeface(RetinaIconsFont.getInstance());
        final RelativeLayout btnLikeWrap = (RelativeLayout) view.findViewById(R.id.btn_like_wrap);
        btnLikeWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker tracker = ((App) context.getApplication())
                        .getTracker(App.TrackerName.APP_TRACKER);

                if (tracker != null) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(App.getContext().getString(R.string.ga_cat_track))
                            .setAction(App.getContext().getString(R.string.ga_action_like)).build());
                }

                // Toggles the visual state before building the request, so the request's third
                // argument is the state from before the tap: a row that was not liked sends false.
                btnLikeWrap.setSelected(!btnLikeWrap.isSelected());
                LikePostRequest likeRequest = new LikePostRequest(
                        String.valueOf(user.getUserId()), feed, !btnLikeWrap.isSelected());
                // The listener is tied to this row's view, so the answer refreshes this row
                // through updateTrainingInfo.
                RequestExecutorListener listener = new RequestExecutorListener(view, feed);
                // The executor holds its listener weakly, so the button keeps it until the answer.
                btnLikeWrap.setTag(listener);
                new AsyncRequestExecutor<>(listener, likeRequest).start();
            }
        });
        View btnComment = view.findViewById(R.id.btn_comment);
        TextView imgBtnComment = (TextView) view.findViewById(R.id.img_btn_comment);
        imgBtnComment.setTypeface(RetinaIconsFont.getInstance());
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the other training links, plus the extra "comment" argument.
                Intent intent = TrainingActivity.getStartIntent(context, feed, user, userEquals, "comment");
                context.startActivity(intent);
            }
        });
        View other = view.findViewById(R.id.btn_other);
        // The position is stored on the button so the fragment's context-menu handler can tell
        // which row was tapped. Registering the button and opening the menu on click shows it on a
        // plain tap as well as on a long press.
        other.setTag(position);
        fragment.registerForContextMenu(other);
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.openContextMenu(v);
            }
        });
        // The like wrapper also starts selected for posts already liked, so the first tap toggles
        // from the right state.
        if (feed.isLikedByMe()) {
            btnLikeWrap.setSelected(true);
        }
        loadPhotos(view, feed);
        updateTrainingInfo(view, feed);
        updateHeight(imgMap);
        // updateComments reads the holder registered above for this feed; being the newest entry,
        // it cannot have been evicted by that registration.
        updateComments(feed, view);
        // Stored last, so a half-built row is never returned from the cache.
        holder.view = view;
        return view;
    }

    /**
     * Hides the link, switches the row's comment adapter to show every comment and refills the
     * block. If the feed's holder was evicted, only the link is hidden.
     */
    private void showAllComments(View view, FeedTrack feed) {
        view.setVisibility(View.GONE);
        Holder holder = holders.get(feed);
        if (holder != null) {
            holder.commentsAdapterMap.setShowAll(true);
            holder.commentsHelperMap.fillList();
        }
    }

    /**
     * Fades out the progress overlay only once the map preview (when the feed has one) and each
     * expected photo, up to three, has either a drawable or an error tag. Otherwise it returns and
     * waits for the next listener call. A null tag means a load is still running, because
     * ImagesListener clears the tag when a load starts.
     */
    public void resolveMediaBlock(View view, FeedTrack feed) {
        Holder holder = holders.get(feed);
        // Once a feed's holder has been evicted, its overlay is not animated.
        if (holder == null) {
            return;
        }

        if (!TextUtils.isEmpty(feed.getPreviewImage())) {
            ImageView imgMap = (ImageView) view.findViewById(R.id.img_map_preview);
            Drawable drawable = imgMap.getDrawable();
            Boolean isError = (Boolean) imgMap.getTag();
            if (drawable == null && isError == null) {
                return;
            }
        }
        ImageView img1 = (ImageView) view.findViewById(R.id.img_photo1);
        Drawable drawable1 = img1.getDrawable();
        Boolean isError1 = (Boolean) img1.getTag();
        ImageView img2 = (ImageView) view.findViewById(R.id.img_photo2);
        Drawable drawable2 = img2.getDrawable();
        Boolean isError2 = (Boolean) img2.getTag();
        ImageView img3 = (ImageView) view.findViewById(R.id.img_photo3);
        Drawable drawable3 = img3.getDrawable();
        Boolean isError3 = (Boolean) img3.getTag();
        List<OnlineTrackImage> images = feed.getImages();
        // Example: with two images, photo one loaded and photo two still loading (no drawable,
        // null tag), the method returns and the overlay stays until photo two completes or fails.
        if (images != null) {
            if (images.size() == 1 && drawable1 == null && isError1 == null) {
                return;
            } else if (images.size() == 2) {
                if (drawable1 == null && isError1 == null) {
                    return;
                } else if (drawable2 == null && isError2 == null) {
                    return;
                }
            } else if (images.size() >= 3) {
                if (drawable1 == null && isError1 == null) {
                    return;
                } else if (drawable2 == null && isError2 == null) {
                    return;
                } else if (drawable3 == null && isError3 == null) {
                    return;
                }
            }
        }

        // Fades alpha from 1 to 0 over 300 ms, then removes the overlay from the layout so it no
        // longer covers the images.
        final View blockProgress = view.findViewById(R.id.block_progress);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(blockProgress, "alpha", 1, 0);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                blockProgress.clearAnimation();
                blockProgress.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimator.start();
    }

    /**
     * Fills the author, date, description, header, map preview, flag and counts. It is also run
     * again from the like listener on a row that was already filled, so each branch sets
     * visibility both ways; rerunning it also restarts the avatar, map preview and flag loads.
     */
    private void updateTrainingInfo(View view, FeedTrack feed) {
        final User user = feed.getUser();
        TextView desc = (TextView) view.findViewById(R.id.txt_desc);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        final View previewBlock = view.findViewById(R.id.preview_block);
        ImageView countryFlag = (ImageView) view.findViewById(R.id.img_country_flag);
        TextView txtLike = (TextView) view.findViewById(R.id.txt_like);
        TextView txtComments = (TextView) view.findViewById(R.id.txt_comments);
        TextView imgLike = (TextView) view.findViewById(R.id.img_like);
        TextView imgComments = (TextView) view.findViewById(R.id.img_comments);
        TextView txtUser = (TextView) view.findViewById(R.id.txt_user);

        ImageView imgUserPhoto = (ImageView) view.findViewById(R.id.img_user);
        final ImageView imgMapPreview = (ImageView) view.findViewById(R.id.img_map_preview);

        String userTitle = user.getFirstName() + " " + user.getLastName();
        txtUser.setText(userTitle);

        TextView txtDate = (TextView) view.findViewById(R.id.txt_date);
        String userPhotoUrl = UrlResolver.getImageUrl(user.getPhoto());
        imgLike.setTypeface(RetinaIconsFont.getInstance());
        imgComments.setTypeface(RetinaIconsFont.getInstance());
        ImageLoader.getInstance().displayImage(userPhotoUrl, imgUserPhoto);
        Stat stats = feed.getStats();

        if (!TextUtils.isEmpty(feed.getDescription())) {
            // The description is rendered as HTML.
            desc.setText(Html.fromHtml(feed.getDescription()));
            desc.setVisibility(View.VISIBLE);
        } else {
            desc.setVisibility(View.GONE);
        }

        // getSport is cached, so the second lookup is only a map read.
        if (stats != null && getSport(feed.getSport()) != null) {
            Sport sport = getSport(feed.getSport());
            int group = sport.getGroup();
            String distantInfo = null;
            String timeInfo = null;
            // group 0 uses the XC duration and distance
            if (group != 0) {
                timeInfo = stats.getDurationStr();
                distantInfo = stats.getDistaceSpannableHeader().toString();
            } else {
                // Without both XC values, the header is left unset.
                if (stats.getXcDuration() != null && stats.getXcDistance() != null) {
                    timeInfo = stats.getXcDurationSpannable().toString();
                    distantInfo = stats.getXcDistanceSpannable().toString();
                }
            }
            // Example: "12 km" and "1:05" give "12 km in 1:05"; when either part is missing, the
            // title keeps its inflated text.
            if (distantInfo != null && timeInfo != null) {
                txtTitle.setText(getSpannableHeader(distantInfo, timeInfo));
            }
        }

        final Country country = feed.getCountry();
        String previewImage = feed.getPreviewImage();

        // The preview's listener gets the preview block as its only dependent view, so a failed
        // load hides just that block.
        if (!TextUtils.isEmpty(previewImage)) {
            previewBlock.setVisibility(View.VISIBLE);
            String url = UrlResolver.getImageUrl(previewImage);
            ImageLoader.getInstance().displayImage(url, imgMapPreview, new ImagesListener(new View[]{previewBlock}, view, feed));
        } else {
            previewBlock.setVisibility(View.GONE);
        }
        // The country is dereferenced without a null check, so the code relies on each feed having
        // one; an empty code leaves the flag unloaded.
        if (!TextUtils.isEmpty(country.getCode())) {
            String url = UrlResolver.getFlagPicUrl(country.getCode());
            ImageLoader.getInstance().displayImage(url, countryFlag);
        }

        // A count of zero hides both the number and its icon; the comment count below follows the
        // same rule.
        if (feed.getRating() > 0) {
            txtLike.setVisibility(View.VISIBLE);
            imgLike.setVisibility(View.VISIBLE);
            txtLike.setText(feed.getRatingStr());
        } else {
            txtLike.setVisibility(View.GONE);
            imgLike.setVisibility(View.GONE);
        }
        if (feed.getNumComments() > 0) {
            txtComments.setVisibility(View.VISIBLE);
            imgComments.setVisibility(View.VISIBLE);
            txtComments.setText(feed.getNumCommentsStr());
        } else {
            imgComments.setVisibility(View.GONE);
            txtComments.setVisibility(View.GONE);
        }
        txtDate.setText(DateFormat.getTimeLeft(feed.getEndTime()));
    }

    /**
     * Lays out the photo slots by image count. No images hides the whole block; one fills the
     * width; with two, photo one and the right block get equal weights; with three or more, photo
     * one gets a third and the right block two thirds. Images past the third are not shown. The
     * block's height is the available width divided by a ratio chosen for each case.
     */
    public void updateImagesBlock(final FeedTrack feed, View view, List<OnlineTrackImage> images) {
        View blockWrap = view.findViewById(R.id.images_block_wrap);
        View blockImages = view.findViewById(R.id.images_block);
        View blockRight = view.findViewById(R.id.right_block);
        View previewBlock = view.findViewById(R.id.preview_block);
        final ImageView imgPhoto1 = (ImageView) view.findViewById(R.id.img_photo1);
        final ImageView imgPhoto2 = (ImageView) view.findViewById(R.id.img_photo2);
        ImageView imgPhoto3 = (ImageView) view.findViewById(R.id.img_photo3);
        if (images == null || images.isEmpty()) {
            blockImages.setVisibility(View.GONE);
            blockWrap.setVisibility(View.GONE);
            return;
        } else if (images.size() == 1) {
            // Example: with 900 px of available width the block is 600 px tall for one image, 290
            // for two (900 / 3.1, truncated) and 391 for three or more (900 / 2.3).
            updateImagesHeight(1.5, blockImages);
            setPhoto(feed, view, imgPhoto1, images.get(0), previewBlock);
            blockRight.setVisibility(View.GONE);
            imgPhoto2.setVisibility(View.GONE);
            imgPhoto3.setVisibility(View.GONE);
        } else if (images.size() == 2) {
            blockRight.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) imgPhoto1.getLayoutParams()).weight = 1.5f;
            ((LinearLayout.LayoutParams) blockRight.getLayoutParams()).weight = 1.5f;
            updateImagesHeight(3.1, blockImages);
            setPhoto(feed, view, imgPhoto1, images.get(0), previewBlock);
            setPhoto(feed, view, imgPhoto2, images.get(1), previewBlock);
            imgPhoto3.setVisibility(View.GONE);
        } else if (images.size() >= 3) {
            blockRight.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) imgPhoto1.getLayoutParams()).weight = 1f;
            ((LinearLayout.LayoutParams) blockRight.getLayoutParams()).weight = 2f;
            updateImagesHeight(2.3, blockImages);
            setPhoto(feed, view, imgPhoto1, images.get(0), previewBlock);
            setPhoto(feed, view, imgPhoto2, images.get(1), previewBlock);
            setPhoto(feed, view, imgPhoto3, images.get(2), previewBlock);
        }
        blockWrap.setVisibility(View.VISIBLE);
        blockWrap.requestLayout();
        blockImages.requestLayout();
        blockImages.setVisibility(View.VISIBLE);
    }

    /**
     * The available width is the display width minus the list padding; the quotient is truncated
     * to an int.
     */
    private void updateImagesHeight(double ratio, View blockImages) {
        Display display = context.getWindowManager().getDefaultDisplay();
        int width = display.getWidth() - (int) context.getResources().getDimension(R.dimen.list_padding);

        double heightDbl = width / ratio;
        int height = (int) heightDbl;
        blockImages.getLayoutParams().height = height;
    }

    /**
     * Makes the slot visible and loads the thumbnail. Because the map preview block is passed as
     * the dependent view, a failed or cancelled photo load hides that preview block.
     */
    public void setPhoto(FeedTrack feed, View view, ImageView photoView, final OnlineTrackImage image, View blockPreview) {

        photoView.setVisibility(View.VISIBLE);
        String originalUrl = UrlResolver.getImageUrl(image.getThumbnail());
        ImageLoader.getInstance().displayImage(originalUrl, photoView, new ImagesListener(new View[]{blockPreview}, view, feed));
    }

    public void loadPhotos(View view, FeedTrack feed) {
        List<OnlineTrackImage> images = feed.getImages();
        updateImagesBlock(feed, view, images);
    }

    /**
     * Sets the map preview height to half the available width; for example, 900 px available gives
     * 450 px.
     */
    private void updateHeight(ImageView img1) {
        Display display = context.getWindowManager().getDefaultDisplay();
        int width = display.getWidth() - (int) context.getResources().getDimension(R.dimen.list_padding);
        width = width / 2;
        img1.getLayoutParams().height = width;
    }

    /**
     * Builds "<distance> in <timeInfo>" with both parts enlarged by FONT_INCREASE_SIZE and the
     * distance also set in sans-serif. Example: "12 km" and "1:05" give a 13-character string with
     * spans over 0–5 and 9–13. The time span is measured from the end, so it stays correct even if
     * the distance itself contains " in ".
     */
    public SpannableString getSpannableHeader(String distance, String timeInfo) {
        String headerStr = distance + " in " + timeInfo;
        SpannableString spannable = new SpannableString(headerStr);
        int start = 0;
        int end = distance.length();
        spannable.setSpan(new RelativeSizeSpan(FONT_INCREASE_SIZE), start, end, 0);
        spannable.setSpan(new TypefaceSpan("sans-serif"), start, end, 0);
        start = spannable.length() - timeInfo.length();
        end = spannable.length();
        spannable.setSpan(new RelativeSizeSpan(FONT_INCREASE_SIZE), start, end, 0);
        return spannable;
    }

    /**
     * Gives "location, date", or just the date when the location is null; an empty location still
     * adds the comma.
     */
    private String getPreviewText(Track track) {
        StringBuilder previewText = new StringBuilder();

        if (track.getLocation() != null) {
            previewText.append(track.getLocation()).append(", ");
        }
        previewText.append(DateFormat.getTrainingDate(track.getEndTime()));

        return previewText.toString();
    }

    /**
     * Relies on the holder created in getView for this feed and on a non-null comment list. The
     * link shows the total count when there are more than MIN_COUNT comments and the adapter is
     * not already showing all of them: 7 comments show the link with 7, while 5 do not.
     */
    private void updateComments(FeedTrack feed, View view) {
        Holder holder = holders.get(feed);
        List<TrainingComment> comments = feed.getComments();

        LinearLayout commentsBlock = (LinearLayout) view.findViewById(R.id.comments_block);
        TextView viewAllComments = (TextView) view.findViewById(R.id.txt_view_all_comments);
        View divider = view.findViewById(R.id.comments_divider);
        TrainingCommentsAdapter adapterMap = holder.commentsAdapterMap;

        if (comments.size() > MIN_COUNT && !adapterMap.isShowAll()) {
            viewAllComments.setText(String.format(context.getString(R.string.view_all_comments), comments.size()));
            viewAllComments.setVisibility(View.VISIBLE);
        } else {
            viewAllComments.setVisibility(View.GONE);
        }

        if (holder.commentsHelperMap != null) {
            holder.commentsHelperMap.fillList();
        }
        if (comments.isEmpty()) {
            divider.setVisibility(View.GONE);
            commentsBlock.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            commentsBlock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports image load results back to the row. On start it clears the image's tag; on failure
     * or cancel it hides the dependent views and tags the image true. In each finished case it
     * calls resolveMediaBlock, so the overlay can fade once nothing is pending.
     */
    private class ImagesListener implements ImageLoadingListener {

        FeedTrack feedTraining;
        View feedView;
        View[] depViews;

        private ImagesListener(View[] views, View view, FeedTrack feed) {
            this.feedView = view;
            this.feedTraining = feed;
            this.depViews = views;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // A null tag marks the image as still loading for resolveMediaBlock.
            view.setTag(null);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            for (int i = 0; i < depViews.length; i++) {
                depViews[i].setVisibility(View.GONE);
            }
            // True marks the image as finished with an error, so resolveMediaBlock stops waiting
            // for it; the same holds on cancel.
            view.setTag(true);
            resolveMediaBlock(feedView, feedTraining);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            resolveMediaBlock(feedView, feedTraining);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            for (int i = 0; i < depViews.length; i++) {
                depViews[i].setVisibility(View.GONE);
            }
            view.setTag(true);
            resolveMediaBlock(feedView, feedTraining);
        }
    }

    /**
     * Receives async request answers for one row; a like answer reruns updateTrainingInfo on that
     * row's view.
     */
    private class RequestExecutorListener implements AsyncRequestExecutor.RequestListener {

        View view;
        FeedTrack feedTraining;

        private RequestExecutorListener(View view, FeedTrack feedTraining) {
            this.view = view;
            this.feedTraining = feedTraining;
        }

        @Override
        public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
            if (request instanceof LikePostRequest) {
                updateTrainingInfo(view, feedTraining);
            }
            if (request instanceof TrainingCommentsRequest) {
                result.getResultCode();
            }
        }
    }

    /**
     * Per-feed cache of the built row and its comment adapter and helper, shared by getView,
     * updateComments and showAllComments.
     */
    private class Holder {
        View view;
        TrainingCommentsAdapter commentsAdapterMap;
        NonScrollableListHelper commentsHelperMap;
    }
}
