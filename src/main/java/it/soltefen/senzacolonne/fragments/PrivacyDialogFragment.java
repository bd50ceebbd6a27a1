/*
 * Shows the privacy text in a dialog, reusing the plain text layout of TestoFragment with a fixed
 * string instead of an argument.
 */
package it.soltefen.senzacolonne.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.soltefen.senzacolonne.R;

/**
 * The privacy notice of Tu Reporter: what the form sends, and what for.
 */
public class PrivacyDialogFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_testo, container, false);
		((TextView) rootView.findViewById(R.id.txtTesto)).setText(R.string.txtInformativa);
		return rootView;
	}
}
