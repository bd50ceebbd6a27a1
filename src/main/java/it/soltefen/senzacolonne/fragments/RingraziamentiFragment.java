/*
 * Shows the thanks text by overriding getTesto, so it needs no arguments and can be built with its
 * plain constructor.
 */
package it.soltefen.senzacolonne.fragments;

import it.soltefen.senzacolonne.R;

/**
 * The thanks screen, shown after an upload.
 */
public class RingraziamentiFragment extends TestoFragment {

	@Override
	protected int getTesto() {
		return R.string.txtRingraziamenti;
	}
}
