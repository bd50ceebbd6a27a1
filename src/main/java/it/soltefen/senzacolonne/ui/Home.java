/*
 * The main screen. onCreate sets up the action bar and the navigation drawer, and the drawer
 * reports each choice back through onNavigationDrawerItemSelected, which swaps the fragment in
 * R.id.container.
 */
package it.soltefen.senzacolonne.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import it.soltefen.senzacolonne.R;
import it.soltefen.senzacolonne.fragments.NavigationDrawerFragment;
import it.soltefen.senzacolonne.fragments.NewsFragment;
import it.soltefen.senzacolonne.fragments.TestoFragment;
import it.soltefen.senzacolonne.fragments.TuReporterFragment;

/**
 * The start: the navigation drawer beside R.id.container, which shows the section chosen in it.
 */
public class Home extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Static, so NavigationDrawerFragment can read it; set in onCreate before the drawer opens.
	 */
	public static ActionBar ab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

		NavigationDrawerFragment drawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		// setUp comes after setContentView because both ids are looked up in the inflated layout.
		drawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
	}

	/**
	 * Position 4 is Tu Reporter, 10 Contatti and 11 Licenze; every other position lists the feed
	 * at url.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position, String url) {
		Fragment fragment;
		switch (position) {
		case 4:
			fragment = TuReporterFragment.newInstance();
			break;
		case 10:
			fragment = TestoFragment.newInstance(R.string.txtContatti);
			break;
		case 11:
			fragment = TestoFragment.newInstance(R.string.txtLicenze);
			break;
		default:
			fragment = NewsFragment.newInstance(position, url);
		}
		// replace removes whatever fragment was in the container, so only one section shows at a
		// time; the commit runs later on the main thread, not at once.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}
}
