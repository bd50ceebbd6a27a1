/*
 * Checks sendLogin against the accounts file loaded by StandInTest: the known account returns
 * true, and the same map with only the password changed returns false.
 */
package it.soltefen.senzacolonne;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.soltefen.senzacolonne.net.InvioDati;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvioDatiTest extends StandInTest {

	@Test
	public void sendLoginIsTrueOnlyForAnAccountOfTheServer() {
		HashMap<String, String> dati = new HashMap<String, String>();
		dati.put("username", "redazione");
		dati.put("password", "senzacolonne");
		assertTrue(new InvioDati(RuntimeEnvironment.getApplication()).sendLogin(dati));

		// Only the password changes, so the false result comes from the password alone.
		dati.put("password", "sbagliata");
		assertFalse(new InvioDati(RuntimeEnvironment.getApplication()).sendLogin(dati));
	}
}
