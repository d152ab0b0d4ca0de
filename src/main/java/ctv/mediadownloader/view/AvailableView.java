/*
 * Shows one downloadable item as a row with its file name, formatted size, and a music or movie
 * icon chosen from its media type. The activity builds the view, gives it a DownloadObject through
 * setSource and registers a callback with setOnClickDownload. Tapping the download icon passes the
 * view itself to that callback, which reads the item back through getSource.
 */
package ctv.mediadownloader.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctv.mediadownloader.R;
import ctv.mediadownloader.gui.UtilString;
import ctv.mediadownloader.gui.home.HomeActivity;
import ctv.mediadownloader.object.DownloadObject;
import ctv.mediadownloader.object.MediaType;

public class AvailableView extends RelativeLayout {
	TextView name, size;
	ImageView icon, download;
	DownloadObject source;
	AvailableViewOnClickDownload onClickDownload;

	public AvailableView(HomeActivity activity) {
		super(activity);
		inflate(activity, R.layout.available_view, this);

		name = (TextView) findViewById(R.id.name);
		size = (TextView) findViewById(R.id.size);
		icon = (ImageView) findViewById(R.id.icon);
		download = (ImageView) findViewById(R.id.download);

		download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field is read at tap time, so setOnClickDownload must have been called
				// before the first tap.
				onClickDownload.onClick(AvailableView.this);
			}
		});
	}

	public void setOnClickDownload(AvailableViewOnClickDownload onClickDownload) {
		this.onClickDownload = onClickDownload;
	}

	public void setSource(DownloadObject object) {
		this.source = object;
		this.name.setText(object.getFileName());
		String sLength = UtilString.convert(source.getLength());
		this.size.setText(sLength);
		// Any type other than Music gets the movie icon.
		if (object.getType() == MediaType.Music) {
			this.icon.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.mp3_icon));
		} else {
			this.icon.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.movie_icon));
		}
	}

	public DownloadObject getSource() {
		return source;
	}
}
