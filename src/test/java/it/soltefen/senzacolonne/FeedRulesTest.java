/*
 * Checks the feed item rules and the parser on small feeds written to temporary files: date
 * reading and sort order, image and category extraction, and how two parses combine into one list.
 */
package it.soltefen.senzacolonne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import it.soltefen.senzacolonne.feed.RSSFeedItem;
import it.soltefen.senzacolonne.feed.RSSFeedParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static RSSFeedItem voce(String data, String descrizione) {
		RSSFeedItem item = new RSSFeedItem();
		item.setDate(data);
		item.setDescription(descrizione);
		return item;
	}

	/**
	 * The text opens the rss and channel tags but closes neither, so each test appends exactly the
	 * items and closing tags it needs; the returned file URI is opened by the parser like any feed
	 * address.
	 */
	String feed(String items) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), ("<rss><channel>" + items).getBytes("UTF-8"));
		return file.toURI().toString();
	}

	static String item(String titolo, String link, String data) {
		return "<item><title>" + titolo + "</title><link>" + link + "</link><pubDate>" + data + "</pubDate></item>";
	}

	@Test
	public void itemDatesPadSortNewestFirstUndatedLastAndReadItalian() {
		// The offset has two digits instead of four, yet the Italian date is still expected, so
		// the item pads it before reading.
		RSSFeedItem vecchia = voce("Mon, 07 Dec 2026 12:00:00 +01", "");
		RSSFeedItem nuova = voce("Mon, 14 Dec 2026 12:00:00 +0100", "");
		RSSFeedItem senzaData = new RSSFeedItem();
		ArrayList<RSSFeedItem> items = new ArrayList<RSSFeedItem>();
		items.add(senzaData);
		items.add(vecchia);
		items.add(nuova);
		// Sorting uses the items' natural order: newer first, and the undated item last even
		// though it was added first.
		Collections.sort(items);
		assertSame(nuova, items.get(0));
		assertSame(senzaData, items.get(2));
		assertTrue(vecchia.getDate().startsWith("lunedì, 07 dicembre 2026"));
	}

	@Test
	public void imageComesFromImgThenYoutubeElseLogo() {
		// The image from img src has its _S suffix turned into _M; a video tag yields its
		// thumbnail address, and plain text yields an empty string.
		assertEquals("http://news-site.example/images/a_M.jpg",
				voce("Mon, 14 Dec 2026 12:00:00 +0100", "<p><img src=\"http://news-site.example/images/a_S.jpg\" alt=\"a\" /></p>").getImageFromDesc());
		assertEquals("http://img.youtube.com/vi/aBc/0.jpg", voce("Mon, 14 Dec 2026 12:00:00 +0100", "<p>{youtube}aBc{/youtube}</p>").getImageFromDesc());
		assertEquals("", voce("Mon, 14 Dec 2026 12:00:00 +0100", "<p>solo testo</p>").getImageFromDesc());
	}

	@Test
	public void categoryRiciclaIsDroppedAndNoneLeftIsEmpty() {
		RSSFeedItem item = new RSSFeedItem();
		item.setCategory("RICICLA");
		assertEquals("", item.getCategory());
		item.setCategory("Sport");
		assertEquals("Sport", item.getCategory());
	}

	@Test
	public void featuredFirstAdjacentDuplicateDroppedParseStopsAtChannelEndAndKeepsItemsBeforeBrokenPart() throws Exception {
		// The item after the closing channel tag is never read, so only the featured item comes
		// from this feed.
		RSSFeedParser parser = new RSSFeedParser(feed(item("Evidenza", "http://a/1", "Mon, 07 Dec 2026 12:00:00 +0100") + "</channel>"
				+ item("Dopo il canale", "http://a/9", "Mon, 14 Dec 2026 12:00:00 +0100")));
		parser.parse(true);
		// After sorting, Doppione sits right after the featured item and its link differs only in
		// case, so it is dropped as a duplicate; the truncated last item breaks the parse, but
		// Normale before it is kept.
		parser.parse(feed(item("Doppione", "http://A/1", "Tue, 08 Dec 2026 12:00:00 +0100")
				+ item("Normale", "http://a/2", "Sun, 06 Dec 2026 12:00:00 +0100") + "<item><title>rotto</ite"), false);

		ArrayList<RSSFeedItem> messages = parser.getMessages();
		assertEquals(2, messages.size());
		assertEquals("Evidenza", messages.get(0).getTitle());
		assertEquals("Normale", messages.get(1).getTitle());
	}
}
