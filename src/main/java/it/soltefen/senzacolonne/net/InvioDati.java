/*
 * Sends a media upload or a login to web servers with blocking HTTP calls. sendFile prepares a
 * file in the app cache, either a JPEG rescaled to the chosen longest side or a byte copy of a
 * video. It then posts that file with the Bundle's text fields as a multipart form through
 * MultipartUtility. sendLogin posts a map as a URL-encoded form and reads the trimmed reply as a
 * yes/no answer. The constructor relaxes StrictMode for the calling thread, so these calls also
 * run on the main thread.
 */
package it.soltefen.senzacolonne.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import it.soltefen.senzacolonne.helpers.BitmapHelper;
import it.soltefen.senzacolonne.io.FileCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class InvioDati {
	String upLoadServerUri = "";
	Context context;
	public static final int NOTIFICATION_ID = 2;
	
    int serverResponseCode = 0;


	/**
	 * StrictMode.setThreadPolicy affects only the thread creating this object; permitAll lifts the
	 * network-on-main-thread check, among others.
	 */
	@SuppressLint("NewApi") public InvioDati(Context context){
		
		
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
	    {
	        StrictMode.ThreadPolicy policy = new
	                StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	   }
		
		this.context = context;
	}


	/**
	 * Needs "immagine" and "nomefile", plus "dimmax" for images. Returns false if realpath is not
	 * a regular file or the upload throws IOException, and true once any reply is read.
	 */
	public Boolean sendFile(String realpath, Bundle args){
		
		String charset = "UTF-8";
        File uploadFile;
        String requestURL = "http://www.newsdesk.example/mobile_upload_photo.php";
        
        // no file to send, as when the gallery gave no path (UploadFragment.getImagePath's "")
        if(!new File(realpath).isFile()){
        	return false;
        }
        if(args.getBoolean("immagine")){
        

	        String p = args.getString("nomefile");
	        int dim = args.getInt("dimmax");
	        // Written to the cache under nomefile exactly, with no extension added.
	        uploadFile = resize(realpath,p, dim); 
	        
        } else {
	        
	        String p = args.getString("nomefile");

	        // Copied to the cache as nomefile plus the source's extension.
	        uploadFile = copy(realpath,p); 
        }
        try {
            MultipartUtility multipart = new MultipartUtility(requestURL, charset);
	            
            multipart.addHeaderField("User-Agent", "Green Town");

            // Missing Bundle keys are read as null.
            multipart.addFormField("description", args.getString("description"));
            multipart.addFormField("title", args.getString("title"));
            multipart.addFormField("text", args.getString("nomefile"));
            multipart.addFormField("email", args.getString("email"));
            multipart.addFormField("username", args.getString("username"));
            multipart.addFormField("timestamp", args.getString("timestamp"));
            
            multipart.addFilePart("userfile", uploadFile);
            
            // The reply lines are only printed; their content does not affect the result.
            List<String> response = multipart.finish();

            System.out.println("SERVER REPLIED:");

            for (String line : response) {
                System.out.println(line);
            }
            return true;
        } catch (IOException ex) {
            System.err.println(ex);
            return false;
        }
	}
	
	
	/**
	 * Returns true only for an accepted login reply; see _login.
	 */
	public Boolean sendLogin(Map<String, String> dati){
		return _login(dati);
	}

	/**
	 * Uses a new client per call. A null or empty map posts with no body. Returns null when the
	 * request throws, since both exceptions are swallowed.
	 */
	private HttpResponse _postData(String url, Map<String, String> values) {
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(url);
		HttpResponse response = null;	
		try {
				    // Add your data
			if(values != null && values.size() > 0){
					
				// The capacity 2 is only a starting size; the list grows with the map.
				List<NameValuePair> nameValuePairs = new 
				ArrayList<NameValuePair>(2);
				Iterator<String> myVeryOwnIterator = values.keySet().iterator();
						    while(myVeryOwnIterator.hasNext()) { 
						    	String key=myVeryOwnIterator.next();
						    	String value=values.get(key);
						    	nameValuePairs.add(new BasicNameValuePair(key, value));
						    }
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}
				    // Execute HTTP Post Request
			response = httpclient.execute(httppost);
			 	
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return response;
	}

	/**
	 * The status code is only printed. Returns the trimmed body, or "" when there is no response,
	 * no entity or the body cannot be read.
	 */
	private String _getResponse(String url, Map<String, String> dati) {
		HttpResponse response = _postData(url, dati);
		if(response != null){
			int responseCode = response.getStatusLine().getStatusCode();
			System.out.println("RES CODE:"+responseCode);
			HttpEntity entity = response.getEntity();
	
			if (entity != null) {
				try {
					return EntityUtils.toString(entity).trim();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	/**
	 * Matching ignores case and follows trimming, so a body " OK\n" becomes "OK" and passes, while
	 * "" or any other text fails.
	 */
	private Boolean _login(Map<String, String> dati) {
		Boolean ret = false;
		String responseBody = _getResponse("https://www.greentown.example/app/login.php", dati);
		if( responseBody.equalsIgnoreCase("corretti")
			|| responseBody.equalsIgnoreCase("ok") ){
			ret = true;
		}
		return ret;
	}
	
	/**
	 * For example path "/x/clip.mp4" with name "abc" gives the extension ".mp4" and the target
	 * "abc.mp4" in the cache directory.
	 */
	private File copy(String path, String name){
		String extension = path.substring(path.lastIndexOf("."),path.length());
		FileCache fc = new FileCache(context);
		File sdcard = fc.getCacheDir();
		File from = new File(path);
		File to = new File(sdcard, name+extension);

		Log.i("Current file name", extension);
		Log.i("Directory is", sdcard.toString());
		Log.i("Default path is", path);
		Log.i("From path is", from.toString());
		Log.i("To path is", to.toString());
		

		try {
			FileInputStream inStream = new FileInputStream(from);
		
			FileOutputStream outStream = new FileOutputStream(to);
				
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			// Copies the whole source in one channel transfer; failures are only printed, and the
			// target File is returned either way.
			inChannel.transferTo(0, inChannel.size(), outChannel);
			inStream.close();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return to;
	}
	
	/**
	 * Reads only the bounds first, scales the longest side to dimmax keeping the ratio, decodes at
	 * that size and writes a JPEG to the cache under nome.
	 */
	private File resize(String realpath, String nome, int dimmax){
		FileCache fc = new FileCache(context);
		File sdcard = fc.getCacheDir();
		String outputPath = sdcard +"/"+nome;

		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // LEGGO SOLO LE DIMENSIONI
		BitmapFactory.decodeFile(realpath, options);
		int width = options.outWidth;
		int height = options.outHeight;

		// Example: 3264x2448 with dimmax 1024 gives height 1024/3264*2448 = 768 and width 1024; a
		// square image takes the else branch and becomes 1024x1024.
		if (width > height) {
			// landscape
			height = (int) ((double) dimmax / (double) width * (double) height);
			width = dimmax;
		} else {
			// portrait
			width = (int) ((double) dimmax / (double) height * (double) width);
			height = dimmax;
		}
        
		// The computed width and height are passed as the target size to BitmapHelper.decodeFile.
		Bitmap resized = BitmapHelper.decodeFile(new File(realpath),width,height,false);
		
		// JPEG quality on the 0–100 scale of Bitmap.compress.
		int quality = 80;
		// Write the bitmap to file using the compressor
			try {
				FileOutputStream fileOutStr = new FileOutputStream(outputPath);
				BufferedOutputStream bufOutStr = new BufferedOutputStream(fileOutStr);
				resized.compress(Bitmap.CompressFormat.JPEG, quality, bufOutStr);
				bufOutStr.flush();
				bufOutStr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		// Returned even if writing failed, so the caller sends whatever is at outputPath.
		return new File(outputPath);
	}
	
}
