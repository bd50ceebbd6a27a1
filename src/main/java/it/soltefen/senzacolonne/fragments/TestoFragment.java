/*
 * Shows one string resource in the fragment_testo layout. newInstance stores the resource id in
 * the arguments, and onCreateView reads it back through getTesto, which subclasses override to fix
 * the text.
 */
package it.soltefen.senzacolonne.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.soltefen.senzacolonne.R;

/**
 * A text screen: shows the string resource given as its argument.
 */
public class TestoFragment extends Fragment {

	public static TestoFragment newInstance(int testo) {
		TestoFragment fragment = new TestoFragment();
		Bundle args = new Bundle();
		args.putInt("testo", testo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_testo, container, false);
		((TextView) rootView.findViewById(R.id.txtTesto)).setText(getTesto());
		return rootView;
	}

	/**
	 * Subclasses that override this need no arguments bundle at all.
	 */
	protected int getTesto() {
		return getArguments().getInt("testo");
	}
}
