/*
 * Drives Home in Robolectric against the servers started by StandInTest: the drawer at start, the
 * home list, a section with one of its articles, and the two text screens. The helpers take the
 * current screen as the first child of R.id.container and wait for the feed list, which the
 * background task fills later.
 */
package it.soltefen.senzacolonne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import it.soltefen.senzacolonne.fragments.NavigationDrawerFragment;
import it.soltefen.senzacolonne.ui.Home;
import it.soltefen.senzacolonne.ui.HomeWeb;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends StandInTest {

	Home home;
	ListView drawer;

	@Before
	public void avviaHome() throws Exception {
		// the drawer keeps its selection in a static field: a new process starts at Home
		Field selezione = NavigationDrawerFragment.class.getDeclaredField("mCurrentSelectedPosition");
		selezione.setAccessible(true);
		selezione.setInt(null, 0);
		// setup runs the activity through create, start and resume, so the home feed is already
		// loading when each test begins.
		home = Robolectric.buildActivity(Home.class).setup().get();
		drawer = (ListView) home.findViewById(R.id.navigation_drawer);
	}

	View schermo() {
		return ((ViewGroup) home.findViewById(R.id.container)).getChildAt(0);
	}

	ListView notizie() throws InterruptedException {
		// The list exists as soon as the fragment's view is made, but its adapter arrives only
		// when the parse task ends, so both are checked.
		attendi(() -> schermo() instanceof ListView && ((ListView) schermo()).getAdapter() != null);
		return (ListView) schermo();
	}

	View riga(ListView news, int position) {
		// With no view to recycle, each call builds the row from scratch, and it can be read
		// without laying out the list.
		return news.getAdapter().getView(position, null, news);
	}

	String testo(View riga, int id) {
		return ((TextView) riga.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsDrawerHighlightToggleAndGlobalMenu() {
		assertEquals(12, drawer.getAdapter().getCount());
		assertEquals("Licenze", testo(drawer.getAdapter().getView(11, null, drawer), R.id.txtSection));
		View selezionata = drawer.getAdapter().getView(0, null, drawer);
		// Row 0 is selected at start, so its background is the checked drawer colour.
		assertEquals(home.getResources().getColor(R.color.drawer_checked), ((ColorDrawable) selezionata.getBackground()).getColor());
		assertTrue((Home.ab.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		MenuBuilder menu = new MenuBuilder(home);
		// The options menu is asked for directly; the Tu Reporter action shows up only while the
		// drawer is open.
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(null, menu.findItem(R.id.action_tureporter));
		((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertNotNull(menu.findItem(R.id.action_tureporter));
	}

	@Test
	public void homeListsFeaturedFirstThenNewestWithThumbnailAndPlayIcon() throws Exception {
		ListView news = notizie();
		// Featured rows come first with red titles; the rest follow newest first with white
		// titles, down to row 10.
		assertEquals(11, news.getAdapter().getCount());
		View prima = riga(news, 0);
		assertEquals("Nuova piazza in centro, i lavori partono a marzo", testo(prima, R.id.txtTitle));
		assertEquals(Color.RED, ((TextView) prima.findViewById(R.id.txtTitle)).getCurrentTextColor());
		assertEquals("Città", testo(prima, R.id.txtCategory));
		assertTrue(testo(prima, R.id.txtDate).startsWith("lunedì, 14 dicembre 2026"));
		assertEquals(View.GONE, prima.findViewById(R.id.imgPlay).getVisibility());
		assertEquals(View.VISIBLE, riga(news, 1).findViewById(R.id.imgPlay).getVisibility());

		View terza = riga(news, 2);
		assertEquals("Furto in un negozio del centro", testo(terza, R.id.txtTitle));
		assertEquals(Color.WHITE, ((TextView) terza.findViewById(R.id.txtTitle)).getCurrentTextColor());
		assertEquals("Capodanno in piazza, il programma", testo(riga(news, 10), R.id.txtTitle));
	}

	@Test
	public void sectionListsItsFeedAndRowOpensArticle() throws Exception {
		// No view is passed; position 1 picks the first section after Home.
		drawer.performItemClick(null, 1, 1);
		ListView news = notizie();
		assertEquals(2, news.getAdapter().getCount());
		assertEquals("Il sindaco presenta il bilancio", testo(riga(news, 0), R.id.txtTitle));

		// Clicking a row starts HomeWeb; the shadow records the intent instead of launching it, so
		// its extras can be checked and then reused to build HomeWeb.
		news.performItemClick(riga(news, 1), 1, 1);
		Intent articolo = shadowOf(home).getNextStartedActivity();
		assertEquals(HomeWeb.class.getName(), articolo.getComponent().getClassName());
		assertEquals("Consiglio comunale, approvato il piano traffico", articolo.getStringExtra("titolo"));
		assertEquals("Politica", articolo.getStringExtra("cat"));

		HomeWeb web = Robolectric.buildActivity(HomeWeb.class, articolo).setup().get();
		assertEquals("Consiglio comunale, approvato il piano traffico", web.getTitle().toString());
		// HomeWeb sets the WebView itself as content, so it is the first child of
		// android.R.id.content.
		WebView wv = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://news-site.example/politica/3-piano-traffico", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void contattiAndLicenzeShowTheirTexts() throws Exception {
		drawer.performItemClick(null, 10, 10);
		attendi(() -> schermo() != null && schermo().findViewById(R.id.txtTesto) != null);
		assertEquals(home.getString(R.string.txtContatti), testo(schermo(), R.id.txtTesto));

		drawer.performItemClick(null, 11, 11);
		// The Contatti text stays on screen until the replace is committed, so waiting only for
		// txtTesto would pass at once; the wait is on the Licenze text itself.
		attendi(() -> testo(schermo(), R.id.txtTesto).equals(home.getString(R.string.txtLicenze)));
	}
}
