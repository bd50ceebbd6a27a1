/*
 * Loads one or more RSS feeds in the background into one parser and shows them in a ListView, with
 * a blocking progress dialog meanwhile. doInBackground takes (String[] urls, ListView, Integer
 * page). The first URL creates the parser and every further URL is parsed into it. parser and page
 * are static and shared by all instances. The click listener uses them to map a row to a feed item
 * and open HomeWeb with its fields. The task's result is always null; onPostExecute reads the
 * static parser instead.
 */
package it.soltefen.senzacolonne.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.soltefen.senzacolonne.R;
import it.soltefen.senzacolonne.adapters.NewsListViewAdapter;
import it.soltefen.senzacolonne.feed.RSSFeedItem;
import it.soltefen.senzacolonne.feed.RSSFeedParser;
import it.soltefen.senzacolonne.ui.HomeWeb;

import java.util.ArrayList;

public class NewsHomeParseXMLTask extends AsyncTask<Object, Void, RSSFeedParser> {
	
	/**
	 * Static: the last started task's page is what every listener uses.
	 */
	private static int page = 1;
	private ProgressDialog pd;
	/**
	 * Static: a newer task replaces the items that older listeners read.
	 */
	private static RSSFeedParser parser = null;
	private String[] urls;
	private Context ctx;
    private ListView lv;
    private LayoutInflater mInflater;
    
    AdapterView.OnItemClickListener NewsListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           
            // Assumes 10 rows per page: position 3 on page 2 gives item 13.
            int el = position + ((page-1) * 10);
        	
            // Any failure, such as an index past the list or a null parser, makes the click do
            // nothing.
            try{
	            ArrayList<RSSFeedItem> items = parser.getMessages();
	        	String titolo = items.get(el).getTitle();
	        	// "?tmpl=component" is appended to every item link.
	        	String url = items.get(el).getLink()+"?tmpl=component";
	        	String testo = items.get(el).getDescription();
	        	String data = items.get(el).getDate();
	        	String cat = items.get(el).getCategory();
	        	String img = items.get(el).getImageFromDesc();
	        	Boolean evidenza = items.get(el).getEvidenza();  
	
	        	Intent in = new Intent(ctx, HomeWeb.class);
	        	in.putExtra("titolo", titolo);
	        	in.putExtra("testo", testo);
	        	in.putExtra("url", url);
	        	in.putExtra("data", data);
	        	in.putExtra("cat", cat);
	        	in.putExtra("img", img);
	        	in.putExtra("evidenza", evidenza);
	        	ctx.startActivity(in);
            } catch(Exception e){
            	
            }
        }
    };
	
	public NewsHomeParseXMLTask(Context activity){
		ctx = activity;
	}

	@Override
	protected RSSFeedParser doInBackground(Object... params) {
		// Parameter order is fixed; a different type in any slot throws ClassCastException.
		urls = (String[]) params[0];
		lv = (ListView) params[1];
		page = (Integer) params[2];
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		try{
			if(urls.length > 0){
				parser = new RSSFeedParser(urls[0]);
				// The first feed is parsed with the flag true, and every further URL with false
				// into the same parser.
				parser.parse(true);
				

				for(int i=1; i < urls.length; i++){
					parser.parse(urls[i], false);
				}
			}
		} catch(Exception ex){
			// After a failure the parser keeps whatever state it reached, and onPostExecute still
			// builds the list from it.
			System.out.println(ex);
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(RSSFeedParser result){
		// the activity was closed or rotated meanwhile: its dialog and list are gone
		if (((FragmentActivity) ctx).getSupportFragmentManager().isDestroyed())
			return;
        // Built from the static parser, not from the null result.
        NewsListViewAdapter adapter = new NewsListViewAdapter(mInflater, ctx, parser);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(NewsListener);
		// Dismissed only while it is still showing.
		if(pd.isShowing() )
        	pd.dismiss();
	}
	
	@Override
	protected void onPreExecute(){
	    // Runs on the UI thread before doInBackground; being non-cancelable, it holds the screen
	    // until onPostExecute.
	    pd = new ProgressDialog(ctx);
	    pd.setCancelable(false);
	    pd.setMessage(ctx.getResources().getString(R.string.txtAttendere));
	    pd.show();
	}
	
	@Override
	protected void onProgressUpdate(Void... values){
		
	}

}
