package ctv.mediadownloader.craw;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkCrawler extends AbstractCrawler {

	@Override
	public List<Info> crawl(String url) {
		
		List<Info> result = new ArrayList<Info>();
		String body = get(url);
		
	            // First pass collects every absolute http or https URL anywhere in the body, each
	            // ending at the first quote character.
	            Pattern ptn = Pattern.compile("(https?://[^'\"]+)");
	            Matcher mtc = ptn.matcher(body);
	            while (mtc.find()) {
	                String link = mtc.group(1);
	                
	                // Keeps only the part before the first escaped ampersand, e.g. "a?x=1&amp;y=2"
	                // becomes "a?x=1".
	                if (link.contains("&amp;")) {
	                    link = link.substring(0, link.indexOf("&amp;"));
	                }
	                
	                result.add(new Info("", link));
	            }
	            
	            // Second pass matches href, with or without whitespace around "=".
	            // Links found by both passes are added twice.
	            ptn = Pattern.compile("href\\s*=\\s*['\"]([^'\"]+)");
	            mtc = ptn.matcher(body);
	            while (mtc.find()) {
	                String link = mtc.group(1);
	                
	                if (link.contains("&amp;")) {
	                    link = link.substring(0, link.indexOf("&amp;"));
	                }
	                
	                if (link.startsWith("http")) {
	                    result.add(new Info("", link));
	                } else {
	                    // relative link: resolve against the page url
	                    try {
	                        // Links that cannot be resolved against the page url are dropped
	                        // silently.
	                        result.add(new Info("",
	                                new URL(new URL(url), link)
	                                        .toExternalForm()));
	                    } catch (Exception e) {
	                    }
	                }
	            }
	        
		return result;
	}
}
