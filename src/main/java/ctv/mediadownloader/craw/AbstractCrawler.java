/*
 * A base for crawlers that turn a page url into found links: subclasses implement crawl, and get
 * supplies a page's text by plain GET, read as UTF-8 whatever charset the page declares.
 */
package ctv.mediadownloader.craw;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.IOUtils;

public abstract class AbstractCrawler {

	public abstract List<Info> crawl(String url);

	/**
	 * The page's body by HTTP GET; empty when the page can't be read.
	 */
	public String get(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			try {
				return IOUtils.toString(in, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (connection != null) connection.disconnect();
		}
	}
}
