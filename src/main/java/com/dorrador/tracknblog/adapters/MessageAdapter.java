/*
 * Renders chat messages, each in one of two bubble layouts holding its body and formatted date.
 * The layout is chosen by whether the message has a recipient id. The signed-in user's id is
 * resolved once in the constructor.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.Message;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.utils.DateFormat;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	List<Message> messages;
	LayoutInflater inflater;
	Long userID;

	public MessageAdapter(Context context, List<Message> messages) {
		this.messages = messages;
		this.inflater = LayoutInflater.from(context);
		this.userID = UserRepo.getInstance()
				.getUser(User.loadUserID()).getUserId();
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int i) {
		// Returns null past the end instead of throwing, but getView uses the result directly, so
		// positions must stay below getCount().
		if (messages.size() > i) {
			return messages.get(i);
		} else {
			return null;
		}
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup vg) {
		Message m = (Message) getItem(i);
		TextView txt;
		// Only the presence of a recipient id decides the layout: a non-null id gives the admin
		// bubble, null gives the own bubble.
		if (m.getToID() != null){
			view = inflater.inflate(R.layout.chat_message_admin, vg, false);
		} else {
			view = inflater.inflate(R.layout.chat_message_own, vg, false);	
		}
		txt = (TextView) view.findViewById(R.id.message_text);
		TextView date = (TextView) view.findViewById(R.id.date);
		date.setText(DateFormat.getMessageDate(m.getDate()));
		txt.setText(m.getBody());
		return view;
	}

	private boolean isAdminMessage(Message m) {
		return userID.equals(m.getToID());
	}
}
