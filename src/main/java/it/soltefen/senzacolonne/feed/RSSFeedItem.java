/*
 * Holds one feed entry and turns its raw strings into display values: an Italian long-form date,
 * the first kept category, plain text from the HTML description, and a thumbnail URL taken from
 * the description. Dates are parsed once by setDate and then drive both getDate and the sort
 * order; equals always returns false and hashCode is constant.
 */
package it.soltefen.senzacolonne.feed;

import android.text.Html;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Items order newest first; items with no date go last.
 */
public class RSSFeedItem implements Comparable<RSSFeedItem> {

    /**
     * Both formats are static, so every item shares them; the English locale lets the day and
     * month abbreviations in pubDate text parse.
     */
    private static DateFormat pubDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    private static DateFormat displayDateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy HH:mm:ss", Locale.ITALIAN);
    private String title = "";
    private String link = "";
    private Date date = null;
    private ArrayList<String> category = new ArrayList<String>();
    private String description = "";
    private String content = "";
    private String image = "";
    private String comments = "";
    private Boolean evidenza = false;

    public void setTitle(String t){
        title = t;
    }

    public Boolean getEvidenza() {
        return evidenza;
    }

    public void setEvidenza(Boolean evidenza) {
        this.evidenza = evidenza;
    }

    public String getTitle(){
        return title;
    }

    public String getIndirizzo(){
        return "INDIRIZZO NON IMPOSTATO";
    }

    public void setContent(String t){
        content = t;
    }

    public String getContent(){
        return content;
    }

    public void setImage(String i){
        image = i;
    }

    public String getImage(){
        return image;
    }

    public String getImageFromDesc(){
        String temp = description;

        try {
            // The +10 skips the ten characters of the img-src marker. The result is cut up to the
            // alt marker, then "_S" becomes "_M", so "a_S.jpg" turns into "a_M.jpg". A missing end
            // marker gives -1, so subSequence throws and the result is empty.
            temp = (String) temp.subSequence(temp.indexOf("<img src=\"")+10, temp.indexOf("\" alt=\""));
            temp = temp.replace("_S", "_M");
        }
        catch (Exception e) {
            temp = "";
        }

        if (temp.equalsIgnoreCase("")) {
            temp = description; // fallback

            try {
                // Text between the 9-character youtube open tag and its close tag is taken as a
                // video id and put into a thumbnail image URL; with no such tags the result stays
                // empty.
                temp = (String) temp.subSequence(temp.indexOf("{youtube}")+9, temp.indexOf("{/youtube}"));
                temp = "http://img.youtube.com/vi/"+temp+"/0.jpg";
            }
            catch (Exception e) {
                temp = "";
            }
        }

        return temp;
    }

    public void setLink(String l){
        link = l;
    }

    public String getLink(){
        return link;
    }

    public void setDate(String d) {
        // Pads the text with zeros until it ends in "00", so "+01" becomes "+010" and then
        // "+0100", matching the Z zone pattern.
        while (!d.endsWith("00"))
            d += "0";
        
        try {
            this.date = pubDateFormat.parse(d.trim());
        } catch (ParseException e) {
            // An unparsable date escapes as a RuntimeException; during RSSFeedParser.parse this
            // ends the whole read.
            throw new RuntimeException(e);
        }
    }

    public String getDate(){
        String ret = "";
        
        try {
            // A null date makes format throw, so an undated item shows an empty string.
            ret = displayDateFormat.format(date);
        } catch (Exception e) {}

        return ret;
    }

    public void setComments(String c){
        comments = c;
    }

    public String getComments(){
        return comments;
    }

    public void setCategory(String c){
        // "Ricicla" is dropped in any letter case; other categories are kept in arrival order.
        if (!c.equalsIgnoreCase("Ricicla"))
            category.add(c);
    }

    public String getCategory(){
        return category.isEmpty() ? "" : category.get(0);
    }

    public void setDescription(String d) {
        description = d;
    }

    public String getDescription() {
        // Converts the stored HTML to plain text on every call; the adapter looks in this text for
        // the youtube tag.
        return Html.fromHtml(description).toString();
    }

    public String toString() {
        return "";
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }

    /**
     * Example: this undated and the other dated gives 1 - 0 = 1, so this sorts after; both undated
     * gives 0.
     */
    public int compareTo(RSSFeedItem another) {
        // Reversed comparison, so a later date sorts first. An item with a null date sorts last.
        if (date == null || another.date == null)
            return (date == null ? 1 : 0) - (another.date == null ? 1 : 0);
        return another.date.compareTo(date);
    }
}
