package ctv.mediadownloader.craw;

import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import ctv.mediadownloader.object.DownloadObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Main {

	/**
	 * The media files a page links to: one DownloadObject for each distinct link whose file name,
	 * guessed as DownloadObject.setLink guesses it, is of a known type.
	 */
	public static ArrayList<DownloadObject> download(String url) {
		ArrayList<DownloadObject> result = new ArrayList<>();
		Set<String> links = new HashSet<>();
		for (Info info : new LinkCrawler().crawl(url)) {
			String link = info.getLink();
			String fileName = URLUtil.guessFileName(link, null, MimeTypeMap.getFileExtensionFromUrl(link));
			if (links.add(link) && DownloadObject.getType(fileName) != null) {
				result.add(new DownloadObject(link, fileName));
			}
		}
		return result;
	}
}
