/*
 * Shows user search results, one row per user with an avatar loaded by the shared image loader and
 * the user's full name. Each getView inflates a new row and binds it through a holder stored as
 * the row's tag.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.models.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

	List<User> users;
	LayoutInflater inflater;
	ImageLoader loader;

	public SearchAdapter(List<User> users, Context context) {
		this.users = users;
		this.inflater = LayoutInflater.from(context);
		// The singleton is only fetched here, so images load with whatever configuration was last
		// given to it.
		this.loader = ImageLoader.getInstance();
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
	 * A new row is inflated on every call; for a null item the incoming view is returned
	 * unchanged.
	 */
	public View getView(int i, View view, ViewGroup vg) {
		User n = (User) getItem(i);
		if (n != null) {
			view = inflater.inflate(R.layout.search_user_item, vg, false);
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

	private class SearchHolder {

		private ImageView imgAvatar;
		private TextView txtUsername;

		private SearchHolder(View v) {
			imgAvatar = (ImageView) v.findViewById(R.id.img_avatar);
			txtUsername = (TextView)  v.findViewById(R.id.txt_user_name);
		}

		void build(User user) {
			String avatarUrl = UrlResolver.getImageUrl(user.getPhoto());
			loader.displayImage(avatarUrl, imgAvatar);
			// First and last name are joined with one space, so "Ann" and "Lee" show as "Ann Lee";
			// a null part appears as the text "null".
			txtUsername.setText(user.getFirstName() + " " + user.getLastName());
		}
	}

}
