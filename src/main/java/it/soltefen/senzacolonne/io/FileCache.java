/*
 * Picks the app's working folder once per instance and creates it if it is missing.
 */
package it.soltefen.senzacolonne.io;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folder for the camera's files and the uploads: on external storage when it is
 * mounted, else the app's cache folder. Made when missing.
 */
public class FileCache {

	private File cacheDir;

	/**
	 * The storage state is checked at each construction, so two instances can point at different
	 * folders if storage is mounted or removed in between.
	 */
	public FileCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory(), "SenzaColonne");
		else
			cacheDir = context.getCacheDir();

		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	public File getCacheDir() {
		return cacheDir;
	}
}
