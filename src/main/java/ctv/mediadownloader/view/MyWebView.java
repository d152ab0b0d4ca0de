/*
 * A WebView with only the context-plus-attributes constructor, the one used when a layout XML
 * inflates it.
 */
package ctv.mediadownloader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
