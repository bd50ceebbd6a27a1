/*
 * Previews a picked or captured photo or video and uploads it in the background when the send
 * button is pressed. The fragment's arguments hold either a content Uri under "selectedImage" or a
 * file path under "fileName". onCreateView turns that into realpath, shows the media in the
 * ImageView or VideoView, and for images opens a dialog to choose the longest side. The dialog and
 * send buttons share one onClick, which writes the chosen size and the image flag into the static
 * args Bundle. It then hands that Bundle and realpath to SendImagesTask.
 */
package it.soltefen.senzacolonne.fragments;

import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import it.soltefen.senzacolonne.R;
import it.soltefen.senzacolonne.tasks.SendImagesTask;

import java.io.FileNotFoundException;
import java.io.IOException;

public class UploadFragment extends Fragment implements View.OnClickListener {

	// ARGOMENTI //
	private static Bundle args = null;
	
	// REAL PATH MY IMAGE //
	private String realpath = null;
	
	// BUTTON INVIO //
	private Button btnInvia;
	
	/**
	 * Static, so the last decoded bitmap outlives this fragment instance.
	 */
	private static Bitmap myBitmap = null;
	
	// IMAGE OR VIDEO //
	private Boolean img = true;
	
	// DIALOG //
	private Dialog dialog = null;

	/**
	 * Expects arguments holding "selectedImage" or "fileName"; with neither, only the send button
	 * is wired and realpath stays null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_upload, container, false);
		
		// This is the fragment's own arguments Bundle, so the keys onClick adds later travel with
		// it into SendImagesTask.
		args = getArguments();
		
		// FIND ELEMENTS //
		btnInvia = (Button) rootView.findViewById(R.id.btnInvia);
		btnInvia.setOnClickListener(this);
		
		// DICHIARO RIFERIMENTO VIEW DA CARICARE, IMMAGINE O VIDEO //
		ImageView iv = (ImageView) rootView.findViewById(R.id.imgPreview);
		// Clears any earlier preview before one of the branches below fills it.
		iv.setImageBitmap(null);
		VideoView vv = (VideoView) rootView.findViewById(R.id.videoPreview);
		
		// Uri branch: the path is looked up in MediaStore and the kind of media comes from the
		// MIME type.
		if(args.containsKey("selectedImage")) {
			Uri selectedImage = getArguments().getParcelable("selectedImage");
			// Becomes "" when MediaStore has no path for the Uri, and sendFile then refuses the
			// upload.
			realpath = getImagePath(selectedImage);		
			
			ContentResolver cR = getActivity().getContentResolver();
			// For example "image/jpeg" splits into {"image", "jpeg"}, and the first part picks the
			// branch.
			String mime = cR.getType(selectedImage);
			// a file URI, for one, has no type: then neither preview shows
			String[] s = (mime == null ? "" : mime).split("/");
			
			
			if(s[0].equalsIgnoreCase("video")){
				// SELECTED VIDEO //
				vv.setVideoURI(selectedImage);
				vv.setMediaController(new MediaController(getActivity()));
				vv.requestFocus();
				// Starting and at once pausing leaves the video stopped until play is pressed on
				// the controller.
				vv.start();
				vv.pause();
				img = false;
				
			}else
			if(s[0].equalsIgnoreCase("image")){
				// SELECTED IMAGE //

				myBitmap = null;
				// Decode errors are only printed; the finally block still sets the preview, which
				// is null after a failure, and still asks for a size.
				try{
					myBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);
					  
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					  
				} catch (IOException e) {
					e.printStackTrace();
					  
				} finally {
					iv.setImageBitmap(myBitmap);
					// Kept in a field so onClick can dismiss it.
					dialog = pickRes();
					dialog.show();
				}
			
				img = true;
			}
		} else
		if(args.containsKey("fileName")){ 
			// Path branch: the given file path is used as realpath without a MediaStore lookup.
			String filename = getArguments().getString("fileName");
			realpath = filename;
			
			// An absent "immagine" reads as false, so the file is treated as a video.
			if(args.getBoolean("immagine")){
				myBitmap = BitmapFactory.decodeFile(filename);
				iv.setImageBitmap(myBitmap);
				dialog = pickRes();
				dialog.show();
				img = true;
			} else {
				vv.setVideoPath(filename);
				vv.setMediaController(new MediaController(getActivity()));
				vv.requestFocus();
				vv.start();
				vv.pause();
				img = false;
			}
		}			
		return rootView;
	}
	

	/**
	 * Reads the DATA column of the first row for the Uri. Any RuntimeException, such as a null
	 * cursor, a missing column or an empty result, yields "". The cursor is closed in every case.
	 */
	public String getImagePath(Uri uri) {
		Cursor cursor = null;
		String result = null;
		boolean isok = false;
				   try {
		    String[] proj = {  MediaStore.Images.Media.DATA };
		    cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
		    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    cursor.moveToFirst();
		    result = cursor.getString(column_index);
		    isok = true;
		    
		  } catch (RuntimeException e) {
		    // no cursor, no DATA column or no row: isok stays false
		  } finally {
		    if (cursor != null) {
		      cursor.close();
		    }
		   }
		   if(!isok){
			   result = "";
		   }
		   return result;
	}
	
	/**
	 * Builds a title-less dialog with a transparent window; its three buttons use this fragment as
	 * listener, so their clicks arrive in onClick.
	 */
	private Dialog pickRes(){
		Dialog dialog = new Dialog(getActivity());
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.popup_dim_photo);
		
		Button btnMedium = (Button) dialog.findViewById(R.id.btnMedium);
		Button btnHigh = (Button) dialog.findViewById(R.id.btnHigh);
		Button btnAnnulla = (Button) dialog.findViewById(R.id.btnAnnulla);
		btnMedium.setOnClickListener(this);
		btnHigh.setOnClickListener(this);
		btnAnnulla.setOnClickListener(this);
		
		return dialog;
	}

	/**
	 * Handles the send button and the three size buttons by view id.
	 */
	@Override
	public void onClick(View v) {
		
		
		switch (v.getId()){
		
			case R.id.btnInvia:
				// Tells sendFile whether to rescale the file as an image or copy it unchanged.
				args.putBoolean("immagine", img);
				// Disabled so one screen starts only one upload task.
				btnInvia.setEnabled(false);
			    SendImagesTask sit = new SendImagesTask(getActivity());
			    sit.execute(realpath, args);
				break;
				
			case R.id.btnMedium:
				// 640 pixels becomes the longest side of the uploaded image.
				args.putInt("dimmax", 640);
				dialog.dismiss();
				break;
				
			case R.id.btnHigh:
				args.putInt("dimmax", 1024);
				dialog.dismiss();
				break;
				
			case R.id.btnAnnulla:
				// Cancel stores the same 1024 as the high option.
				args.putInt("dimmax", 1024);
				dialog.dismiss();
				break;
		}
	}


}
