/*
 * Hosts the thanks fragment as the whole screen.
 */
package it.soltefen.senzacolonne.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import it.soltefen.senzacolonne.fragments.RingraziamentiFragment;

/**
 * What the upload notification opens: the thanks.
 */
public class ResultActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment already added, so adding it
		// again would stack a second copy.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RingraziamentiFragment()).commit();
	}
}
