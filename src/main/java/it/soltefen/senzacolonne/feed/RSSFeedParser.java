/*
 * Streams an RSS document from a URL through a pull parser, building one RSSFeedItem per item
 * element. Each item goes into one of two public lists, chosen by the evidenza flag of that parse
 * call. A list is created on its first parse and is not cleared here, so repeated parses add to
 * it. getMessages sorts each list newest first and joins them with highlighted items first.
 * Network and XML errors end a parse silently, but a malformed URL throws from the constructor or
 * parse(String, Boolean).
 */
package it.soltefen.senzacolonne.feed;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class RSSFeedParser {
    protected static final String CHANNEL = "channel";
    protected static final String PUBDATE = "pubDate";
    protected static final String DESCRIPTION = "description";
    protected static final String LINK = "link";
    protected static final String TITLE = "title";
    protected static final String IMAGE = "image";
    /**
     * Tag names are compared with equalsIgnoreCase in parse, so "Encoded" or "ENCODED" also match.
     */
    protected static final String CONTENT = "encoded";
    protected static final String ITEM = "item";
    // gestione categoria FEED
    protected static final String CATEGORY = "category";
    // gestione immagini FEED
    protected static final String ENCLOSURE = "enclosure";
    // gestione commenti feed
    protected static final String COMMENTS = "comments";

    /**
     * Both lists stay null until a parse with the matching flag reaches the start of a document.
     */
    public ArrayList<RSSFeedItem> messages_evidenza = null;
    public ArrayList<RSSFeedItem> messages_normale = null;
    private URL feedUrl;

    public RSSFeedParser(String feedUrl) {
        try {
            this.feedUrl = new URL(feedUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens a new connection on each call; the RuntimeException wrapping an IOException is
     * swallowed by the catch in parse.
     */
    protected InputStream getInputStream() {
        try {
            return feedUrl.openConnection().getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces the stored URL, so later calls to parse(Boolean) read the new address.
     */
    public void parse(String feedUrl, final Boolean evidenza) {
        try {
            this.feedUrl = new URL(feedUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        this.parse(evidenza);
    }

    public void parse(final Boolean evidenza) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(this.getInputStream(), null);

            int eventType = parser.getEventType();
            RSSFeedItem currentMessage = null;
            boolean done = false;
            // done becomes true at the channel end tag, so content after it is not read.
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                String name = null;

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Only the list for this call's flag is created; the other may still be
                        // null.
                        if (evidenza) {
                            if (messages_evidenza == null) {

                                messages_evidenza = new ArrayList<RSSFeedItem>();
                            }
                        } else {
                            if (messages_normale == null) {

                                messages_normale = new ArrayList<RSSFeedItem>();
                            }
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // Tags before the first item, such as the channel title, are skipped
                        // because currentMessage is still null.
                        if (name.equalsIgnoreCase(ITEM)) {
                            currentMessage = new RSSFeedItem();
                        } else if (currentMessage != null) {
                            if (name.equalsIgnoreCase(TITLE)) {
                                currentMessage.setTitle(parser.nextText());
                            } else if (name.equalsIgnoreCase(LINK)) {
                                currentMessage.setLink(parser.nextText());
                            } else if (name.equalsIgnoreCase(IMAGE)) {
                                currentMessage.setImage(parser.nextText());
                            } else if (name.equalsIgnoreCase(COMMENTS)) {
                                currentMessage.setComments(parser.nextText());
                            } else if (name.equalsIgnoreCase(PUBDATE)) {
                                // A bad date throws into the catch below, dropping this item and
                                // the rest of the feed but keeping earlier items.
                                currentMessage.setDate(parser.nextText());
                            } else if (name.equalsIgnoreCase(CATEGORY)) {
                                currentMessage.setCategory(parser.nextText());
                            } else if (name.equalsIgnoreCase(DESCRIPTION)) {
                                currentMessage.setDescription(parser.nextText());
                            } else if (name.equalsIgnoreCase(CONTENT)) {
                                currentMessage.setContent(parser.nextText());
                            }
                            else if (name.equalsIgnoreCase(ENCLOSURE)) {
                                // Takes the first attribute of the enclosure tag as the image,
                                // whatever that attribute is named.
                                currentMessage.setImage(parser.getAttributeValue(0));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // An item is stored only at its closing tag, after all its fields are set;
                        // the evidenza flag is copied onto it.
                        if (name.equalsIgnoreCase(ITEM) && currentMessage != null) {
                            if (evidenza) {
                                currentMessage.setEvidenza(true);
                                messages_evidenza.add(currentMessage);
                            } else {
                                currentMessage.setEvidenza(false);
                                messages_normale.add(currentMessage);
                            }
                        } else if (name.equalsIgnoreCase(CHANNEL)) {
                            done = true;
                        }

                        // passa al successivo
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // parsing errors are ignored; items read so far are kept
        }
    }


    /**
     * Builds a new list on each call. Example: highlighted links sorted as A, A, B and normal
     * links B, C give A, B, C. Only the last added link is compared, so a duplicate that is not
     * next to its twin stays. The first normal item is compared with the last highlighted one.
     */
    public ArrayList<RSSFeedItem> getMessages() {
        ArrayList<RSSFeedItem> ret = new ArrayList<RSSFeedItem>();

        if (messages_evidenza != null)
        {
            // Sorting happens in place, so the public list itself is reordered newest first.
            java.util.Collections.sort(messages_evidenza);

            for (RSSFeedItem item : messages_evidenza)
                if ((ret.size()>0 && !item.getLink().equalsIgnoreCase(ret.get(ret.size()-1).getLink())) || ret.size() == 0)
                    ret.add(item);
                else
                if (ret.size() == 0)
                    ret.add(item);
        }
        
        if (messages_normale != null)
        {
            java.util.Collections.sort(messages_normale);

            for (RSSFeedItem item : messages_normale)
                if ((ret.size()>0 && !item.getLink().equalsIgnoreCase(ret.get(ret.size()-1).getLink())) || ret.size() == 0)
                    ret.add(item);
                else
                if (ret.size() == 0)
                    ret.add(item);
        }
        else
            return ret;

        return ret;
    }
}
