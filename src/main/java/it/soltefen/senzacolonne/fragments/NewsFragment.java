/*
 * Builds a bare ListView for one section and hands it, with the feed source, to a background parse
 * task that fills it later. The fragment keeps no state of its own beyond its arguments.
 */
package it.soltefen.senzacolonne.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import it.soltefen.senzacolonne.R;
import it.soltefen.senzacolonne.tasks.NewsHomeParseXMLTask;
import it.soltefen.senzacolonne.tasks.NewsParseXMLTask;

/**
 * The news of a section. Home (position 0) reads its own feed, whose items are the featured
 * ones, and the section feeds, all listed in R.array.feed_home.
 */
public class NewsFragment extends Fragment {

	/**
	 * Position and url travel in the arguments bundle, which the framework keeps when it recreates
	 * the fragment, so onCreateView can read them again.
	 */
	public static NewsFragment newInstance(int position, String url) {
		NewsFragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView lv = new ListView(getActivity());

		// Position 0 ignores url and passes the whole feed array to the home task instead of a
		// single address.
		if (getArguments().getInt("position") == 0)
			new NewsHomeParseXMLTask(getActivity()).execute(getResources().getStringArray(R.array.feed_home), lv, 1);
		else
			new NewsParseXMLTask(getActivity()).execute(getArguments().getString("url"), lv, 1);

		return lv;
	}
}
