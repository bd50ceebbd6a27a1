/*
 * Opens an article from its intent extras: "titolo" becomes the title and "url" is loaded in a
 * WebView that fills the screen; other extras are ignored.
 */
package it.soltefen.senzacolonne.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

/**
 * An article: its title in the action bar, its page in a WebView.
 */
public class HomeWeb extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("titolo"));

		WebView wv = new WebView(this);
		setContentView(wv);
		wv.loadUrl(getIntent().getStringExtra("url"));
	}
}
