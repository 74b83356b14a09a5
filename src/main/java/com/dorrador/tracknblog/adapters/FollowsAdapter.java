/*
 * Lists users with avatar, full name and a follow toggle, and hides the toggle on the signed-in
 * user's own row. A tap flips the button at once, sends an analytics event when a tracker is
 * available, and posts the follow or unfollow request. On success the user model takes the new
 * state and follower count; on failure the button is flipped back and an error toast is shown.
 */
package com.dorrador.tracknblog.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.api.models.Delete;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Follower;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FollowsAdapter extends BaseAdapter {

	List<User> users;
	LayoutInflater inflater;
	ImageLoader loader;
	User dbUser;
	WeakReference<Activity> activity;

	public FollowsAdapter(List<User> users, Activity activity) {
		this.users = users;
		this.inflater = LayoutInflater.from(activity);
		this.loader = ImageLoader.getInstance();
		// The signed-in user is looked up once here and compared with each row's user id in
		// build().
		this.dbUser = UserRepo.getInstance().getUser(User.loadUserID());
		this.activity = new WeakReference<Activity>(activity); 
	}

	public int getCount() {
		return users.size();
	}

	public Object getItem(int i) {
		return users.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	/**
	 * A fresh row is inflated on every call and the given view is ignored; for a null item the
	 * incoming view is returned unchanged.
	 */
	public View getView(int i, View view, ViewGroup vg) {
		User n = (User) getItem(i);
		if (n != null) {
			view = inflater.inflate(R.layout.follow_user_item, vg, false);
			SearchHolder holder = new SearchHolder(view);
			view.setTag(holder);
			holder.build(n);
		}
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * val is the wanted state and the request carries its negation, so val true sends
	 * Delete(false). The callbacks only update the model or undo the button, because the click
	 * handler has already flipped it.
	 */
	public void setFollow(final boolean val, final User user,
			final View btnFollow) {
		ApiRequest.getService().postFollowUser(String.valueOf(user.getUserId()),
				new Delete(!val), new Callback<Follower>() {

					@Override
					public void success(Follower follower, Response response) {
						user.setFollowedByMe(val);
						user.setFollowsCount(follower.getFollowerCount());
					}

					@Override
					public void failure(RetrofitError error) {
						int errorResId = ApiRequest.resolveError(error);
						Toast.makeText(btnFollow.getContext(),
								App.getContext().getString(errorResId),
								Toast.LENGTH_SHORT).show();
						// Undoes the click handler's flip so the button again shows the state the
						// server still holds.
						btnFollow.setSelected(!btnFollow.isSelected());
					}
				});
	}

	private class SearchHolder {

		private ImageView imgAvatar;
		private TextView txtUsername;
		private View btnFollow;

		private SearchHolder(View v) {
			imgAvatar = (ImageView) v.findViewById(R.id.img_avatar);
			txtUsername = (TextView) v.findViewById(R.id.txt_user_name);
			btnFollow = v.findViewById(R.id.btn_follow);
		}

		void build(final User user) {
			String avatarUrl = UrlResolver.getImageUrl(user.getPhoto());
			loader.displayImage(avatarUrl, imgAvatar);
			txtUsername
					.setText(user.getFirstName() + " " + user.getLastName());
			if (user.getUserId().equals(dbUser.getUserId())) {
				btnFollow.setVisibility(View.GONE);
			} else {
				btnFollow.setSelected(user.isFollowedByMe());
				btnFollow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Computed before the flip, val equals the state after it, so the
						// analytics action and the request agree: an unselected button gives val
						// true, logs a follow event, becomes selected, and calls setFollow(true).
						boolean val = !btnFollow.isSelected();
						Tracker tracker = ((App) activity.get().getApplication())
									.getTracker(App.TrackerName.APP_TRACKER);
						if (tracker != null) {
							tracker.send(new HitBuilders.EventBuilder()
							        .setCategory(App.getContext().getString(R.string.ga_cat_user))
							        .setAction(val ? App.getContext().getString(R.string.ga_action_follow) :
							        	           App.getContext().getString(R.string.ga_action_unfollow))
							        .build());
						}
						btnFollow.setSelected(!btnFollow.isSelected());
						setFollow(btnFollow.isSelected(), user, btnFollow);
					}
				});
			}
		}

	}

}
