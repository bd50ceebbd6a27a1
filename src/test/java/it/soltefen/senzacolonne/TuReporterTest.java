/*
 * Walks through the Tu Reporter form on Home against the servers: sign-in, a camera or gallery
 * file, the resolution, the upload, its notification and the thanks. Media is registered as the
 * "media" content provider, so the content Uris seen by the app resolve to a file the test
 * controls through static fields. The helpers build on each other: accedi signs in, compila also
 * fills the form and opens the picker dialog, and premiInvia and invia send, with the uploads
 * folder from StandInTest holding what the server received.
 */
package it.soltefen.senzacolonne;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.soltefen.senzacolonne.ui.Home;
import it.soltefen.senzacolonne.ui.ResultActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TuReporterTest extends StandInTest {
	ActivityController<Home> controller;
	Home home;

	/**
	 * The device's media store: scans the camera's file into a content Uri, and answers for a
	 * Uri the DATA column, the type and the bytes of its file.
	 */
	public static class Media extends ContentProvider {
		static File file;
		static String mime;

		public boolean onCreate() { return true; }
		/**
		 * Any method name is accepted; arg is taken as the file path, and the same Uri comes back
		 * for every file.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			file = new File(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return out;
		}
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			// One row and only the DATA column, whatever projection is asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			cursor.addRow(new Object[] { file.getPath() });
			return cursor;
		}
		public String getType(Uri uri) { return mime; }
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String sel, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
	}

	@Before
	public void apriTuReporter() throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		controller = Robolectric.buildActivity(Home.class).setup();
		home = controller.get();
		// The package manager now reports a camera to the app.
		shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		((ListView) home.findViewById(R.id.navigation_drawer)).performItemClick(null, 4, 4);
		attendi(() -> home.findViewById(R.id.checkPrivacy) != null);
	}

	void accedi() {
		((CheckBox) home.findViewById(R.id.checkPrivacy)).setChecked(true);
		// idleFor advances the main looper clock by one second, running the tasks posted with a
		// delay up to then; the connect button must be visible afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnFacebookConnect).getVisibility());
		home.findViewById(R.id.btnFacebookConnect).performClick();
	}

	void compila(String titolo) throws Exception {
		accedi();
		// The select button appears only once the sign-in reply is back, so the form is filled
		// after it.
		attendi(() -> home.findViewById(R.id.btnSeleziona).getVisibility() == View.VISIBLE);
		((EditText) home.findViewById(R.id.editTitolo)).setText(titolo);
		((EditText) home.findViewById(R.id.editDescrizione)).setText("Buca in via Roma");
		// With a non-blank title this opens the dialog that offers camera or gallery.
		home.findViewById(R.id.btnSeleziona).performClick();
	}

	File foto(File file, int width, int height) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// A blank image of the given size is enough, since only its dimensions are checked.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Chooses a resolution if asked and sends. */
	void premiInvia(Integer risoluzione) throws Exception {
		attendi(() -> home.findViewById(R.id.btnInvia) != null);
		if (risoluzione != null)
			ShadowDialog.getLatestDialog().findViewById(risoluzione).performClick();
		home.findViewById(R.id.btnInvia).performClick();
	}

	/** Sends, waits for the thanks, and gives back the uploaded file. */
	File invia(Integer risoluzione) throws Exception {
		premiInvia(risoluzione);
		attendi(() -> home.findViewById(R.id.txtTesto) != null);
		// The server saves each upload with a ".txt" record of its fields beside it, so excluding
		// those leaves only the media file.
		File[] ricevuti = uploads.listFiles((dir, name) -> !name.endsWith(".txt"));
		assertEquals(1, ricevuti.length);
		return ricevuti[0];
	}

	static int latoLungo(File jpeg) throws Exception {
		// ImageIO reads the received JPEG on the JVM side, apart from Android's decoder.
		BufferedImage image = ImageIO.read(jpeg);
		return Math.max(image.getWidth(), image.getHeight());
	}

	@Test
	public void cameraPhotoHighIsResizedSentThankedAndNotified() throws Exception {
		compila("Buca");
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogCamera).performClick();
		// The camera intent is recorded, not run; Media.file already holds the path the app passed
		// to the provider, so the photo is written there before the result is delivered.
		IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		foto(Media.file, 2048, 1536);
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

		File ricevuto = invia(R.id.btnHigh);
		// High sends the 2048x1536 photo with its long side at 1024.
		assertEquals(1024, latoLungo(ricevuto));
		String campi = new String(Files.readAllBytes(new File(uploads, ricevuto.getName() + ".txt").toPath()), "UTF-8");
		// The record holds title, description, the uploaded file's name under "text", the
		// signed-in email and name, and a timestamp whose value varies.
		for (String campo : new String[] { "title: Buca\n", "description: Buca in via Roma\n", "text: " + ricevuto.getName() + "\n",
				"email: mario.rossi@example.com\n", "username: Mario Rossi\n", "timestamp: " })
			assertTrue(campi, campi.contains(campo));

		Notification notifica = notifica();
		assertEquals("Caricamento completato!", shadowOf(notifica).getContentText());
		Intent apre = shadowOf(notifica.contentIntent).getSavedIntent();
		// Building ResultActivity from the notification's saved intent shows the thanks text, as
		// tapping the notification would.
		ResultActivity risultato = Robolectric.buildActivity(ResultActivity.class, apre).setup().get();
		assertEquals(home.getString(R.string.txtRingraziamenti), ((TextView) risultato.findViewById(R.id.txtTesto)).getText().toString());
	}

	Notification notifica() {
		// The upload notifications use id 2.
		return shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
	}

	void attendiNotifica(String testo) throws Exception {
		attendi(() -> testo.equals(shadowOf(notifica()).getContentText()));
	}

	@Test
	public void uploadEndingInTheBackgroundThanksOnReturn() throws Exception {
		fotoDallaGalleria();
		premiInvia(R.id.btnMedium);
		// Home is paused and stopped mid-upload; the notification still arrives, and after restart
		// and resume the thanks screen appears.
		controller.pause().stop();
		attendiNotifica("Caricamento completato!");
		controller.restart().resume();
		attendi(() -> home.findViewById(R.id.txtTesto) != null);
	}

	@Test
	public void uploadEndingAfterTheReaderLeftIsStillNotified() throws Exception {
		fotoDallaGalleria();
		premiInvia(R.id.btnMedium);
		// Destroying Home before the upload ends still lets the notification be posted.
		controller.pause().stop().destroy();
		attendiNotifica("Caricamento completato!");
	}

	@Test
	public void uploadFailuresAreNotifiedWithoutThanks() throws Exception {
		fotoDallaGalleria();
		// With the servers stopped before sending, the upload fails: the notification has no
		// content intent and no thanks screen is shown.
		fermaStandIn();
		premiInvia(R.id.btnMedium);
		attendiNotifica("Caricamento non riuscito!");
		assertNull(notifica().contentIntent);
		assertNull(home.findViewById(R.id.txtTesto));
	}

	@Test
	public void galleryFileWithoutTypeOrPathOpensUploadAndFailsToSend() throws Exception {
		compila("Buca");
		// A file Uri is not answered by Media, so it has no type or DATA path; no resolution is
		// asked and the send fails.
		scegliDallaGalleria(Uri.fromFile(foto(tmp.newFile("foto.jpg"), 1000, 2000)));
		premiInvia(null);
		attendiNotifica("Caricamento non riuscito!");
	}

	@Test
	public void galleryPhotoMediumIsResizedTo640() throws Exception {
		fotoDallaGalleria();
		// Medium sends the 1000x2000 photo with its long side at 640.
		assertEquals(640, latoLungo(invia(R.id.btnMedium)));
	}

	@Test
	public void galleryVideoIsSentAsItIs() throws Exception {
		byte[] video = new byte[50000];
		// A fixed seed gives the same 50000 bytes every run; the received file must match them
		// byte for byte, with no resolution chosen.
		new Random(1).nextBytes(video);
		Media.file = tmp.newFile("video.mp4");
		Files.write(Media.file.toPath(), video);
		Media.mime = "video/mp4";
		compila("Buca");
		// The Uri names images, but the type the app sees is the one getType answers from
		// Media.mime.
		scegliDallaGalleria(Uri.parse("content://media/external/images/media/1"));
		assertArrayEquals(video, Files.readAllBytes(invia(null).toPath()));
	}

	void fotoDallaGalleria() throws Exception {
		Media.file = foto(tmp.newFile("foto.jpg"), 1000, 2000);
		Media.mime = "image/jpeg";
		compila("Buca");
		scegliDallaGalleria(Uri.parse("content://media/external/images/media/1"));
	}

	/**
	 * The picked Uri comes back as the data of a RESULT_OK intent, the way a gallery app returns
	 * it.
	 */
	void scegliDallaGalleria(Uri scelta) {
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogGalleria).performClick();
		IntentForResult galleria = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, galleria.intent.getAction());
		shadowOf(home).receiveResult(galleria.intent, Activity.RESULT_OK, new Intent().setData(scelta));
	}

	@Test
	public void signInStoresNameAndEmailAndShowsMediaButton() throws Exception {
		accedi();
		attendi(() -> home.findViewById(R.id.btnSeleziona).getVisibility() == View.VISIBLE);
		// The name and email of the server's account are stored in the preferences named after the
		// package.
		SharedPreferences prefs = home.getSharedPreferences(home.getPackageName(), Context.MODE_PRIVATE);
		assertEquals("Mario Rossi", prefs.getString("username", null));
		assertEquals("mario.rossi@example.com", prefs.getString("email", null));
	}

	@Test
	public void signInWithoutFacebookAccountKeepsMediaButtonHidden() throws Exception {
		File accounts = tmp.newFile("accounts");
		// The accounts file holds only a login line, so sign-in finds no matching account; avvia
		// restarts the servers with it.
		Files.write(accounts.toPath(), "login redazione senzacolonne\n".getBytes("UTF-8"));
		avvia(accounts);
		accedi();
		// There is no change to wait for, so the looper runs for about two seconds before checking
		// that the button stayed hidden.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(View.GONE, home.findViewById(R.id.btnSeleziona).getVisibility());
	}

	@Test
	public void emptyTitleShowsToastAndNoPicker() throws Exception {
		// A title of one space counts as empty: a toast appears and the latest dialog has no
		// gallery button, so no picker opened.
		compila(" ");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Prima di selezionare"));
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogGalleria));
	}
}
