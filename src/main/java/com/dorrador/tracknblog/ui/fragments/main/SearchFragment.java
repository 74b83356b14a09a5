/*
 * Searches users as text is typed into a search field placed in the activity's action bar, and
 * shows the matches in a paged list. Each text change starts a request for page 1 through an
 * AsyncRequestExecutor. Scrolling to the bottom requests the next page when the last response
 * reported one. Both paths end in onRequestComplete, which merges the page into the results list
 * behind the SearchAdapter and picks which one of three screens is visible: list, progress or
 * text. The loadNow flag and the pages list keep requests from overlapping and stop a page from
 * being added twice.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.SearchAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.SearchResultsLoader;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.models.SearchResults;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.fragments.user.UserFragment;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment implements AsyncRequestExecutor.RequestListener, MainActivity.MenuSwitcher {

	MainActivity            activity;
	EditText                edSearch;
	TextView                btnShare;

	View             progressScreen;
	View             progressView;
	View             textScreen;

	ListView    listResults;

	SearchAdapter     adapter;
	Handler           handler         = new Handler();

	/**
	 * The SearchAdapter reads this same list, so changing it and then calling notifyDataSetChanged
	 * is how the screen updates. The list outlives the view, so a recreated view shows the earlier
	 * results.
	 */
	List<User> results       = new ArrayList<>();
	/**
	 * The last query sent. Next-page requests reuse it, and onActivityCreated writes it back into
	 * the search field.
	 */
	String     query;

	AsyncRequestExecutor executor;

	/**
	 * The number of the last page merged into results; a scroll load asks for page + 1.
	 */
	int page = 1;
	/**
	 * Page numbers already merged for the current query. startSearch clears it so that page 1 of a
	 * new query is accepted.
	 */
	List<Integer> pages = new ArrayList<>();
	/**
	 * True while a request runs, which stops onScroll from firing a second load as scroll events
	 * keep arriving. onRequestComplete clears it.
	 */
	boolean loadNow;
	/**
	 * Set from the last response: true when it reported a next page, which is the only case in
	 * which onScroll loads more.
	 */
	boolean nextExist;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A footer row that shows a spinner while a next page loads. It is inflated without a
		// parent because the ListView attaches it.
		progressView = inflater.inflate(R.layout.progress_bar, null, false);

		View root = inflater.inflate(R.layout.fr_search, container, false);

		progressScreen = root.findViewById(R.id.progress_screen);
		textScreen = root.findViewById(R.id.text_screen);
		listResults = (ListView)root.findViewById(R.id.list_results);

		listResults.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// The last row is on screen when first plus visible equals total. For example,
				// first 10, visible 5, total 15 with page 1 loaded requests page 2. The total
				// check skips an empty list.
				if (((firstVisibleItem + visibleItemCount) == totalItemCount) && totalItemCount > 0){
					if(nextExist && !loadNow) {
						loadNow = true;
						Log.d("SearchLoad","Load page" + (page + 1) );
						progressView.setVisibility(View.VISIBLE);
						listResults.addFooterView(progressView);

						SearchResultsLoader loader = new SearchResultsLoader(query, page + 1);
						executor = new AsyncRequestExecutor(SearchFragment.this, loader);
						executor.start();
					}
				}

				// Any scroll away from the top hides the keyboard.
				if (firstVisibleItem != 0) {
					Thread closeKeyboard = new Thread(new Runnable() {
						@Override
						public void run() {
							hideKeyboard();
						}
					});

					closeKeyboard.start();
				}
			}
		});

		listResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header rows, so the click position indexes the adapter's items
				// directly.
				final User item = (User) adapter.getItem(position);
				Intent intent = UserActivity.getStartIntent(getActivity(), UserFragment.getBundle(item));
				startActivity(intent);
			}
		});

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Sends a screen-view hit each time the fragment starts, when the app has a tracker.
		App app = (App) getActivity().getApplication();
		Tracker tracker = app.getTracker(App.TrackerName.APP_TRACKER);
		if (tracker != null) {
			tracker.setScreenName(ScreenNames.getName(SearchFragment.class));
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		activity.setTab(5);
		// setActionBar must run first, because it installs the custom bar and assigns edSearch,
		// which the following lines use.
		setActionBar();
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		// The query is written back before the watcher is attached, so restoring the text after
		// the view is recreated does not start a new search.
		edSearch.setText(query);
		edSearch.addTextChangedListener(txtListener);
		// The footer is added as not selectable and stays hidden until a page load shows it.
		listResults.addFooterView(progressView, null, false);
		progressView.setVisibility(View.GONE);

		// onDestroyView nulls the adapter, so a recreated view builds a new one over the same
		// results list.
		if (adapter == null) {
			adapter = new SearchAdapter(results, activity);
			listResults.setAdapter(new HeaderViewListAdapter(null, null, adapter));
		}

		// Earlier results go straight to the list screen; otherwise the screens stay as the layout
		// sets them.
		if(!results.isEmpty()){
			switchScreens(listResults);
		}

		edSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard();
				}
			}
		});
	}

	private void setActionBar() {
		activity.setActionBar(R.layout.action_bar_search);

        // The search field, share button and search icon live in the action bar's custom view, not
        // in this fragment's layout.
        edSearch = (EditText)activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_search);

		TextView doneButton = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.ico_search);
		doneButton.setTypeface(RetinaIconsFont.getInstance());

		btnShare = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.btn_share);
		btnShare.setTypeface(RetinaIconsFont.getInstance());
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String shareBody = activity.getString(R.string.share_text);
				// Opens the system chooser for a plain-text share that carries the app's share
				// text.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "New App for tracking");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				SearchFragment.this.startActivity(Intent.createChooser(sharingIntent, "Invite your friends"));
			}
		});
	}

	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(activity.INPUT_METHOD_SERVICE);
		// Asks to hide the keyboard only when an editor is taking input.
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(edSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        // Dropping the adapter makes onRequestComplete ignore responses that arrive after the view
        // is gone.
        listResults.setAdapter(null);
        adapter = null;
		// A new SearchFragment that replaced this one has already set its own search bar, which stays.
		if (activity.findViewById(R.id.action_bar_search) == edSearch) {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			activity.setActionBar(R.layout.action_bar_default);
		}
		hideKeyboard();
	}

	/**
	 * Reacts to every change. Clearing the field cancels a running request and empties the list.
	 * Any other text starts a fresh search, so each keystroke sends a request for page 1.
	 */
	private TextWatcher txtListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }
		@Override
		public void onTextChanged(CharSequence text, int i, int i2, int i3) {
			if(TextUtils.isEmpty(text)){
				if(executor != null && executor.isAlive()){
					executor.interrupt();
				}

				results.clear();
				adapter.notifyDataSetChanged();
				switchScreens(listResults);
			}else {
				startSearch();
			}
		}
		@Override
		public void afterTextChanged(Editable editable) { }
	};

	private void startSearch(){
		// Clearing the page record lets page 1 of the new query replace the old results instead of
		// being skipped.
		pages.clear();
		switchScreens(progressScreen);
		if(executor != null && executor.isAlive()){
			executor.interrupt();
		}

		// The flag is set before the request starts, so onScroll cannot request a next page of the
		// old query meanwhile.
		loadNow = true;
		query = edSearch.getText().toString();

		SearchResultsLoader loader = new SearchResultsLoader(query, 1);
		executor = new AsyncRequestExecutor(SearchFragment.this, loader);
		executor.start();
	}

	/**
	 * Exactly one of the list, progress and text screens ends up visible. INVISIBLE keeps their
	 * layout space.
	 */
	private void switchScreens(View target) {
		listResults.setVisibility(View.INVISIBLE);
		progressScreen.setVisibility(View.INVISIBLE);
		textScreen.setVisibility(View.INVISIBLE);
		target.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
		// A null adapter means the view was destroyed, so the response is dropped.
		if (adapter == null) return;

		listResults.removeFooterView(progressView);

		// Only result code 2 is read as data; any other code shows the text screen.
		if (result.getResultCode() == 2) {
			SearchResults data = (SearchResults)result.getResult();
			nextExist = data.getNext() != null;
			// A page already in pages changes nothing, though loadNow is still reset below. For
			// example, with pages [1, 2], a second reply for page 2 is skipped.
			if(!pages.contains(data.getPage())){
				page = data.getPage();
				pages.add(page);
				Log.d("SearchLoad","page result" + page );
				// Page 1 replaces the list and later pages append to it. For example, page 1 with
				// 20 users and then page 2 with 20 gives 40 rows.
				if(page == 1){
					results.clear();
					results.addAll(data.getResults());
				}else{
					results.addAll(data.getResults());
				}


				// Which screen shows depends only on this page's rows, not on the whole results
				// list.
				if(data.getResults().isEmpty()){
					switchScreens(textScreen);
				}else {
					switchScreens(listResults);
				}

				adapter.notifyDataSetChanged();
			}
		}else {
			switchScreens(textScreen);
		}
		// Cleared on every reply, whether it succeeded or not, so scrolling can trigger the next
		// load.
		loadNow = false;
	}

	@Override
	public boolean isShowMenu() {
		return true;
	}
}
