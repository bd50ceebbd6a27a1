/*
 * Runs an upload through InvioDati.sendFile off the UI thread and reports it in a notification.
 * onPreExecute posts an indeterminate progress notification that opens ResultActivity when tapped.
 * doInBackground takes (String realpath, Bundle args) and returns sendFile's result. onPostExecute
 * updates the same notification to success or failure; on failure it drops the tap action, on
 * success it swaps RingraziamentiFragment into the container. The context must be an
 * ActionBarActivity because onPostExecute casts it.
 */
package it.soltefen.senzacolonne.tasks;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBarActivity;

import it.soltefen.senzacolonne.R;
import it.soltefen.senzacolonne.fragments.RingraziamentiFragment;
import it.soltefen.senzacolonne.net.InvioDati;
import it.soltefen.senzacolonne.ui.ResultActivity;

public class SendImagesTask extends AsyncTask<Object, Void, Boolean> {

	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;
	/**
	 * Every post uses this id, so each notify replaces the earlier notification instead of adding
	 * one.
	 */
	public static final int NOTIFICATION_ID = 2;
	
	private Bitmap selectedImage = null;
	private Context context;
	
	public SendImagesTask(Context context){
		this.context = context;
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		// Parameters come as (String realpath, Bundle args), as UploadFragment passes them.
		String realpath = (String) params[0];
		Bundle args = (Bundle) params[1];
		
		// INVIO I DATI //
		InvioDati id = new InvioDati(context);
		// Constructed on the worker thread, so InvioDati's StrictMode change applies to this
		// thread only.
		return id.sendFile(realpath, args);
	}
	
	@SuppressLint("InlinedApi") @Override
	protected void onPreExecute(){	
		Intent intent = new Intent(context, ResultActivity.class);
		
	    // FLAG_ACTIVITY_CLEAR_TASK exists from API 11, so older versions get only
	    // FLAG_ACTIVITY_NEW_TASK.
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {			             
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    } else {
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    }
	    
	    intent.putExtra("imageUri", selectedImage);
	    // Request code 3 with FLAG_UPDATE_CURRENT means a pending intent with this code keeps its
	    // identity and gets these extras.
	    PendingIntent pendingIntentTemp = PendingIntent.getActivity(context,3, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingIntent = null;
			                                            
		// If no PendingIntent came back, an empty intent is used so the builder still gets a
		// content intent.
		if(pendingIntentTemp != null) {
			pendingIntent = pendingIntentTemp;
		} else {
			Intent intentTemp = new Intent();
			pendingIntent = PendingIntent.getActivity(context,3, intentTemp,PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);  
        builder.setContentIntent(pendingIntent);   
        builder.setAutoCancel(true);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher));
        
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText("Caricamento in corso...");
      
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Max 0, progress 0 and indeterminate true show a bar with no known length.
        builder.setProgress(0, 0, true);
        
        // Posted before doInBackground starts, so the notification is visible for the whole
        // upload.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	
	@Override
	protected void onPostExecute(Boolean result){

		// After a failure, tapping only clears the notification, since auto-cancel stays on.
		if(!result)
			builder.setContentIntent(null);
		// Indeterminate false with max 0 removes the progress bar.
		builder.setContentText(result ? "Caricamento completato!" : "Caricamento non riuscito!").setProgress(0, 0, false);
		// Same id, so this replaces the "in progress" notification.
		notificationManager.notify(NOTIFICATION_ID, builder.build());
			
		// the reader may have left the activity while the upload ran
		if(result && !((ActionBarActivity) context).getSupportFragmentManager().isDestroyed())
			((ActionBarActivity) context).getSupportFragmentManager().beginTransaction()
			.replace(R.id.container, new RingraziamentiFragment()).commitAllowingStateLoss();
	}
	
	
	@Override
	protected void onProgressUpdate(Void... values){
		
	}

}
