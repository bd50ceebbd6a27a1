/*
 * Lets a user send a reporter submission: they type a title and description, accept the privacy
 * terms, sign in through Facebook with AQuery to get a name and e-mail, then choose a photo or
 * video from the camera or the gallery. The select button stays hidden until the Facebook callback
 * has an e-mail. The privacy checkbox swaps the privacy block for the Facebook button after a
 * one-second delay. When the media activity returns, the file path or content URI is added to the
 * Bundle from preparaArgomenti, and a new UploadFragment with that Bundle replaces the container.
 */
package it.soltefen.senzacolonne.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.auth.FacebookHandle;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import it.soltefen.senzacolonne.R;
import it.soltefen.senzacolonne.io.FileCache;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every button by view id: the fragment's own buttons and the buttons inside
 * the picker dialog built by pickPhoto.
 */
public class TuReporterFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	EditText edit_titolo, edit_descrizione;
	CheckBox privacy;
	ImageButton facebook, seleziona;
	RelativeLayout rlprivacy;
	String username = null;
	String email = null;
	String id = "";
	Dialog dPhoto;

	/**
	 * Facebook permission scope, so the Graph "me" call can return the e-mail field read in the
	 * AQuery callback.
	 */
	private static final String PERMISSIONS = "email";

	public static TuReporterFragment newInstance() {
		TuReporterFragment fragment = new TuReporterFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_tureporter, container, false);
		getUserData();

		edit_titolo = (EditText) rootView.findViewById(R.id.editTitolo);
		edit_descrizione = (EditText) rootView.findViewById(R.id.editDescrizione);
		privacy = (CheckBox) rootView.findViewById(R.id.checkPrivacy);
		facebook = (ImageButton) rootView.findViewById(R.id.btnFacebookConnect);
		seleziona = (ImageButton) rootView.findViewById(R.id.btnSeleziona);
		TextView txtprivacy = (TextView) rootView.findViewById(R.id.txtPrivacy);
		txtprivacy.setOnClickListener(this);
		rlprivacy = (RelativeLayout) rootView.findViewById(R.id.layoutPrivacy);

		facebook.setVisibility(View.GONE);
		facebook.setOnClickListener(this);
		privacy.setOnCheckedChangeListener(this);
		seleziona.setOnClickListener(this);
		// getUserData has just set email to null, so on creation this first branch runs: the
		// select button is hidden and the privacy block stays visible.
		if(email==null){
			seleziona.setVisibility(View.GONE);
		}
		else {
			rlprivacy.setVisibility(View.GONE);
			seleziona.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	/**
	 * The swap runs 1000 ms later through a Handler. Checking hides the privacy block and shows
	 * the Facebook button; unchecking does the reverse.
	 */
	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		Handler handler = new Handler();     
		handler.postDelayed(new Runnable() {
			public void run() {

				rlprivacy.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				facebook.setVisibility(isChecked ? View.VISIBLE : View.GONE);

			}
		}, 1000);
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.txtPrivacy:
			FragmentManager fm = getActivity().getSupportFragmentManager();
			PrivacyDialogFragment privacyDialog = new PrivacyDialogFragment();
			privacyDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			privacyDialog.show(fm, null);
			break;
		case R.id.btnFacebookConnect:
			auth_facebook();
			break;
		case R.id.btnSeleziona:
			// Both fields must be non-blank after trimming. A title of only spaces shows the toast
			// instead of opening the picker.
			if(!edit_titolo.getText().toString().trim().isEmpty()&&!edit_descrizione.getText().toString().trim().isEmpty()){
				mostraScelta();
			}
			else Toast.makeText(getActivity(), "Prima di selezionare il contenuto multimediale è indispensabile inserire il titolo e la descrizione!", Toast.LENGTH_LONG).show();
			break;
		// These ids belong to the picker dialog, whose camera, video and gallery buttons use this
		// fragment as their listener.
		case R.id.btnDialogCamera:
			openCamera();
			break;
		case R.id.btnDialogVideo:
			openVideoCamera();
			break;
		case R.id.btnDialogGalleria:
			openGallery();
			break;
		}
	}

	private void mostraScelta(){
		dPhoto = pickPhoto();
		dPhoto.show();
	}

	/**
	 * Both strings come from one Date, so nomefile and timestamp name the same instant in Italian
	 * month abbreviations. nomefile has no separators, so it can serve as a file name. The title
	 * and description go in untrimmed, even though onClick checks them trimmed.
	 */
	private Bundle preparaArgomenti(){

		Bundle args = new Bundle();
		String titolo = edit_titolo.getText().toString();
		String descrizione = edit_descrizione.getText().toString();
		DateFormat timestampFormat = new SimpleDateFormat("dd-MMM-yy HH:mm:ss", Locale.ITALIAN); 
		DateFormat nomefileFormat = new SimpleDateFormat("ddMMMyyHHmmss", Locale.ITALIAN);
		Date now = new Date();
		String timestamp = timestampFormat.format(now);
		String nomefile = nomefileFormat.format(now);
		args.putString("nomefile", nomefile);
		args.putString("email", email);
		args.putString("username", username);
		args.putString("title", titolo);
		args.putString("description", descrizione);
		args.putString("timestamp", timestamp);
		return args;
	}

	/**
	 * A preferences file named after the package, opened in private mode.
	 */
	private SharedPreferences getUserPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	private void getUserData() {
		final SharedPreferences prefs = getUserPreferences(getActivity());
		username = prefs.getString("username", null);
		email = prefs.getString("email", null);
		// the stored e-mail is ignored, so the login is always requested
		email = null;
	}

	/**
	 * commit writes the name and e-mail synchronously.
	 */
	private void storeUserData(String username, String email) {
		final SharedPreferences prefs = getUserPreferences(getActivity());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("username", username);
		editor.putString("email", email);
		editor.commit();
	}

	/**
	 * aquery only starts the asynchronous request, so the progress dialog is dismissed as soon as
	 * the call is queued. The answer arrives later in the AjaxCallback.
	 */
	public void auth_facebook(){
		ProgressDialog pd = new ProgressDialog(getActivity()); 
		pd.setCancelable(false);
		pd.show();
		aquery();
		pd.dismiss();
	}

	private void aquery() {

		AQuery aq = new AQuery(getActivity());

		// This FacebookHandle treats an HTTP 401 as an expired token and leaves every other status
		// to the superclass.
		FacebookHandle auth = new FacebookHandle(getActivity(), getResources().getString(R.string.app_id), PERMISSIONS){

			@Override
			public boolean expired(AbstractAjaxCallback<?, ?> callback, AjaxStatus status) {

				if(status.getCode() == 401){
					return true;
				}
				return super.expired(callback, status);
			}
		};

		String url = "https://graph.facebook.com/me";
		aq.auth(auth).ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

			// Reads name and email, saves them, and swaps the Facebook button for the select
			// button. If either key is missing, JSONException is thrown before any view changes,
			// so the screen stays as it was.
			public void callback(String url, JSONObject object, AjaxStatus status) {
				try {
					username = object.getString("name");
					email = object.getString("email");
					storeUserData(username, email);
					facebook.setVisibility(View.GONE);
					seleziona.setVisibility(View.VISIBLE);
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

		// Only RESULT_OK leads on to the upload screen; a cancelled capture or pick leaves this
		// fragment as it is.
		if(resultCode == Activity.RESULT_OK){
			Bundle args = preparaArgomenti();
			
			// The request codes match the launchers: 0 for openCamera, 1 for openGallery, 2 for
			// openVideoCamera. The camera cases pass the path of the temp file plus an immagine
			// flag. The gallery case passes the returned content URI.
			switch(requestCode) { 
			case 0:
				args.putString("fileName", fileName);
				args.putBoolean("immagine", true);
				break;
			case 1:
				selectedImage = imageReturnedIntent.getData();
				args.putParcelable("selectedImage", selectedImage);
				break;
			case 2:
				args.putString("fileName", fileName);
				args.putBoolean("immagine", false);
				break;
			}
			
			UploadFragment uf = new UploadFragment();
			uf.setArguments(args);
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, uf).commit();
			
		}
	}

	/**
	 * Builds a transparent dialog with no title. On a device without the camera feature, the
	 * camera and video buttons are hidden and get no listener; the gallery button is always wired.
	 */
	private Dialog pickPhoto() {
		Dialog dialog=new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.popup_pick_photo);
		Button camera = (Button)dialog.findViewById(R.id.btnDialogCamera);
		Button videocamera = (Button)dialog.findViewById(R.id.btnDialogVideo);
		if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){		
			camera.setOnClickListener(this);
			videocamera.setOnClickListener(this);
		}
		else {
			camera.setVisibility(View.GONE);
			videocamera.setVisibility(View.GONE);	
		}
		Button galleria = (Button)dialog.findViewById(R.id.btnDialogGalleria);
		galleria.setOnClickListener(this);

		return dialog;
	}

	/**
	 * Static, so the path set before a capture starts is shared by every instance of this fragment
	 * when onActivityResult reads it.
	 */
	static String fileName;

	public void openCamera() {
		// dPhoto is set in mostraScelta, so these handlers are reached only from the open picker
		// dialog.
		dPhoto.dismiss();
		try {
			FileCache fc = new FileCache(getActivity());
			File sdcard = fc.getCacheDir();			
			// createTempFile makes a uniquely named empty .jpg in the cache directory.
			// EXTRA_OUTPUT tells the capture app to write the photo to that file, so
			// onActivityResult reads the path rather than intent data.
			File tempFile = File.createTempFile("senzacolonne", ".jpg", sdcard);
			fileName = tempFile.getAbsolutePath();
			Uri uri = Uri.fromFile(tempFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);	
			startActivityForResult(intent, 0); 
		} 
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as openCamera, but it makes an .mp4 file, starts video capture and uses request
	 * code 2.
	 */
	public void openVideoCamera() {
		dPhoto.dismiss();
		try {
			FileCache fc = new FileCache(getActivity());
			File sdcard = fc.getCacheDir();			
			File tempFile = File.createTempFile("senzacolonne", ".mp4", sdcard);
			fileName = tempFile.getAbsolutePath();
			Uri uri = Uri.fromFile(tempFile);
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);	
			startActivityForResult(intent, 2); 
		} 
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	Uri selectedImage;
	
	/**
	 * Picks from the external video media collection with a type covering images and video. The
	 * chosen item comes back as the intent's data URI under request code 1.
	 */
	public void openGallery() {
		dPhoto.dismiss();
		Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		pickPhoto.setType("image/*,video/*");  
		startActivityForResult(pickPhoto, 1);
	}

}
