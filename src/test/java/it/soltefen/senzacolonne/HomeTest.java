package it.soltefen.senzacolonne;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import it.soltefen.senzacolonne.ui.Home;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	HttpServer server;

	@Before
	public void avvia() throws Exception {
		server = StandInServer.start(new File("stubs/site"), new File("target/uploads"), new File("stubs/accounts"));
	}

	@After
	public void ferma() {
		server.stop(0);
	}

	@Test
	public void homeShowsDrawerAndFeaturedNewsFirst() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ListView drawer = (ListView) home.findViewById(R.id.navigation_drawer);
		assertEquals(12, drawer.getAdapter().getCount());

		ListView news = null;
		for (int i = 0; i < 500 && (news == null || news.getAdapter() == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			news = (ListView) ((android.view.ViewGroup) home.findViewById(R.id.container)).getChildAt(0);
			Thread.sleep(10);
		}
		assertEquals(11, news.getAdapter().getCount());
		TextView titolo = (TextView) news.getAdapter().getView(0, null, news).findViewById(R.id.txtTitle);
		assertEquals("Nuova piazza in centro, i lavori partono a marzo", titolo.getText().toString());
		assertEquals(Color.RED, titolo.getCurrentTextColor());
	}
}
