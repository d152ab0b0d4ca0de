package ctv.mediadownloader.craw;

/**
 * One link found on a page, with the name given to it.
 */
public class Info {
	private String name;
	private String link;

	public Info(String name, String link) {
		this.name = name;
		this.link = link;
	}

	public String getLink() {
		return link;
	}
}
