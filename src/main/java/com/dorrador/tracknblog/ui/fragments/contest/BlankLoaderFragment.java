/*
 * Shows a progress layout while a contest list loads in the background, then hands the outcome to
 * MainActivity. Once the activity exists, onActivityCreated selects a tab and starts a
 * CompetitionsListRequest on an AsyncRequestExecutor, which reports back through
 * onRequestComplete. onDestroy interrupts a request that is still running.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.CompetitionsListRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.ui.activities.MainActivity;

import java.util.List;

public class BlankLoaderFragment extends Fragment implements AsyncRequestExecutor.RequestListener, MainActivity.MenuSwitcher {

	/**
	 * Set in onActivityCreated; it stays null until then.
	 */
	MainActivity activity;
	/**
	 * Holds the latest request run so that it can be checked for liveness and interrupted later.
	 */
	AsyncRequestExecutor<List<Contest>> executor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_progress, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		activity.setTab(4);
		startLoadContests();
	}

	@Override
	public void onDestroy() {
		if (executor != null)
			executor.interrupt();
		super.onDestroy();
	}

	/**
	 * Starts a new request only when there is no executor yet or the previous one has finished. A
	 * run that is still alive is left alone, so repeated calls never start two concurrent loads.
	 */
	private void startLoadContests() {
		if (executor != null) {
			if (!executor.isAlive()) {
				CompetitionsListRequest request = new CompetitionsListRequest();
				executor = new AsyncRequestExecutor<List<Contest>>(this, request);
				executor.start();
			}
		} else {
			CompetitionsListRequest request = new CompetitionsListRequest();
			executor = new AsyncRequestExecutor<List<Contest>>(this, request);
			executor.start();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		//HACK!
		String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
		String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
		// Writes a fixed marker string into the saved state before the superclass saves its own
		// state.
		outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
		// If the result arrives before onActivityCreated has set activity, it is dropped.
		if (activity != null)
			activity.onLoadComplete((List) result.getResult(), null, result.getResultCode());
	}

	@Override
	public boolean isShowMenu() {
		return true;
	}
}
