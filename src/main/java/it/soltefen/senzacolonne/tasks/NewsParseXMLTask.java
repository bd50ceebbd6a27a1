/*
 * Single-feed form of the news list task: doInBackground takes (String url, ListView, Integer
 * page) and parses that one feed with the flag false. The list and click listener read the static
 * parser, and rows map to parser.messages_normale. The link opens without a suffix and evidenza is
 * always false. No exception is caught here, neither while parsing nor on a click.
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
import it.soltefen.senzacolonne.feed.RSSFeedParser;
import it.soltefen.senzacolonne.ui.HomeWeb;

public class NewsParseXMLTask extends AsyncTask<Object, Void, RSSFeedParser> {
	
	/**
	 * Static and shared by every instance, as is parser.
	 */
	private static int page = 1;
	private ProgressDialog pd;
	private static RSSFeedParser parser = null;
	private String url;
	private Context ctx;
    private ListView lv;
    private LayoutInflater mInflater;
    
    AdapterView.OnItemClickListener NewsListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           
            // Rows count from the page start, 10 per page: position 0 on page 3 gives item 20.
            int el = position + ((page-1) * 10);
        	
        	// An index past messages_normale throws, since nothing here catches it.
        	String titolo = parser.messages_normale.get(el).getTitle();
        	String url = parser.messages_normale.get(el).getLink();
        	String testo = parser.messages_normale.get(el).getDescription();
        	String data = parser.messages_normale.get(el).getDate();
        	String cat = parser.messages_normale.get(el).getCategory();
        	String img = parser.messages_normale.get(el).getImageFromDesc();  

        	Intent in = new Intent(ctx, HomeWeb.class);
        	in.putExtra("titolo", titolo);
        	in.putExtra("testo", testo);
        	in.putExtra("url", url);
        	in.putExtra("data", data);
        	in.putExtra("cat", cat);
        	in.putExtra("img", img);
        	// Items from this task are never passed as highlighted.
        	in.putExtra("evidenza", false);
        	ctx.startActivity(in);
        }
    };
	
	public NewsParseXMLTask(Context activity){
		ctx = activity;
	}

	@Override
	protected RSSFeedParser doInBackground(Object... params) {
		// Parameters must come as (String, ListView, Integer) in this order.
		url = (String) params[0];
		lv = (ListView) params[1];
		page = (Integer) params[2];
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		parser = new RSSFeedParser(url);
		// Unlike the multi-feed task, a parse exception is not caught here.
		parser.parse(false);
		
		
		
		
		return null;
	}
	
	@Override
	protected void onPostExecute(RSSFeedParser result){
		// the activity was closed or rotated meanwhile: its dialog and list are gone
		if (((FragmentActivity) ctx).getSupportFragmentManager().isDestroyed())
			return;
        // Uses the static parser; the result argument is always null.
        NewsListViewAdapter adapter = new NewsListViewAdapter(mInflater, ctx, parser);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(NewsListener);
		// Dismissed without checking whether the dialog is still showing.
		pd.dismiss();
	}
	
	@Override
	protected void onPreExecute(){
	    // Shown on the UI thread before the parse starts and cannot be cancelled by the user.
	    pd = new ProgressDialog(ctx);
	    pd.setCancelable(false);
	    pd.setMessage(ctx.getResources().getString(R.string.txtAttendere));
	    pd.show();
	}
	
	@Override
	protected void onProgressUpdate(Void... values){
		
	}

}
