package archer.adfplay.utils;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StaticCacheData {

	/**
	 * Image url to its Bitmap, shared by every ad view; a failed download is kept as null.
	 */
	public static final Map<String, Bitmap> cacheImageFromURL = Collections.synchronizedMap(new HashMap<String, Bitmap>());
}
