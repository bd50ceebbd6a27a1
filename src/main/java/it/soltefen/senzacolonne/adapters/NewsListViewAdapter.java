package it.soltefen.senzacolonne.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import it.soltefen.senzacolonne.R;
import it.soltefen.senzacolonne.feed.RSSFeedItem;
import it.soltefen.senzacolonne.feed.RSSFeedParser;

import java.util.ArrayList;

/**
 * Backs a list of feed items taken from the parser once, in the constructor.
 */
public class NewsListViewAdapter extends BaseAdapter {

    public NewsListViewAdapter(LayoutInflater layoutInflater, Context ctx, RSSFeedParser parser) {
        this.parser = parser;
        mInflater = layoutInflater;
        this.ctx = ctx;

        // This is a snapshot. Items parsed after construction appear only in a new adapter.
        celle = this.parser.getMessages();
    }

    private LayoutInflater mInflater;
    private Context ctx;
    private RSSFeedParser parser = null;
    private ArrayList<RSSFeedItem> celle;

    public int getCount() {
        return celle.size();
    }

    /**
     * Returns the position, not the RSSFeedItem, so callers must index the list themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // get data for row identified by the current value of position
        RSSFeedItem voce = celle.get(position);

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {

            // inflate the layout
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_news, null);

            // retrieve text view handle
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.txtCategory = (TextView) convertView.findViewById(R.id.txtCategory);
            holder.imgThumb = (ImageView) convertView.findViewById(R.id.imgThumb);
            // Sets the thumbnail height from its layout width at the same ratio as options.ratio.
            // For example, width 300 gives height 191 (191.56 truncated).
            holder.imgThumb.getLayoutParams().height = (int)(0.63852817F*holder.imgThumb.getLayoutParams().width);
            holder.pb = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.imgPlay = (ImageView) convertView.findViewById(R.id.imgPlay);


            // store the holder with the view.
            convertView.setTag(holder);

        } else {
            // ViewHolder pattern prevents having to call findViewById() on each row.
            holder = (ViewHolder) convertView.getTag();
        }

            // highlighted items get a red title
            if (voce.getEvidenza())
                holder.txtTitle.setTextColor(Color.RED);
            else
                holder.txtTitle.setTextColor(Color.WHITE);

            holder.txtTitle.setText(voce.getTitle());
            // getCategory reads the first category, or "" when all were dropped or absent.
            holder.txtCategory.setText(voce.getCategory());
            holder.txtDate.setText(voce.getDate());
            // The play icon is shown only when the HTML-stripped description contains the
            // {youtube} marker.
            holder.imgPlay.setVisibility(voce.getDescription().contains("{youtube}") ? View.VISIBLE : View.GONE);


            String img = voce.getImageFromDesc();

            // An empty string means no image URL was found in the description, so the logo is
            // shown instead.
            if (!img.equalsIgnoreCase("")){

                // Use Image options to configure how the image is loaded
                ImageOptions options = new ImageOptions();
                // Images are cached on disk but not in memory.
                options.fileCache = true;
                options.memCache = false;
                options.animation = AQuery.FADE_IN;
                options.anchor = 0.0F;
                // Keeps the loaded image at the same height-to-width ratio used for the thumbnail
                // size.
                options.ratio = 0.63852817F;
                options.fallback = R.drawable.drawer_logo;

                AQuery aq = new AQuery(ctx);

                // The progress bar covers the load. Recycled rows start a fresh load for their new
                // item.
                aq.id(holder.imgThumb).progress(holder.pb).image(img, options);
            }
            else
                holder.imgThumb.setImageResource(R.drawable.drawer_logo);

        return convertView;
    }

    static class ViewHolder {
        private TextView txtTitle;
        private TextView txtDate;
        private TextView txtCategory;
        private ImageView imgThumb;
        private ProgressBar pb;
        private ImageView imgPlay;
    }
}
