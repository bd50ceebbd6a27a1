/*
 * Base for tests that need the servers. Before each test it makes an uploads folder and starts
 * them from stubs/site with the default accounts; after each it stops them. attendi lets a test
 * wait for work finishing on other threads.
 */
package it.soltefen.senzacolonne;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * Starts the stand-in server of stubs/ (ports 80 and 443, reached through stubs/hosts) around each
 * test.
 */
public abstract class StandInTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File uploads;
	HttpServer[] servers;

	@Before
	public void avviaStandIn() throws Exception {
		uploads = tmp.newFolder("uploads");
		avvia(new File("stubs/accounts"));
	}

	void avvia(File accounts) throws Exception {
		// A test can call avvia again with another accounts file; the running servers are stopped
		// first so the new ones can take the ports.
		if (servers != null)
			fermaStandIn();
		servers = StandInServer.start(new File("stubs/site"), uploads, accounts);
	}

	@After
	public void fermaStandIn() {
		for (HttpServer server : servers)
			server.stop(0);
	}

	/** Runs the main looper until the condition holds, while the background work goes on. */
	static void attendi(BooleanSupplier condizione) throws InterruptedException {
		// Up to 1000 rounds with a 10 ms sleep, about ten seconds in all; then the final assert
		// fails the test if the condition still does not hold.
		for (int i = 0; i < 1000; i++) {
			// idle runs the tasks queued on the main thread, where background work posts its
			// results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condizione.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		assertTrue(condizione.getAsBoolean());
	}
}
