/*
 * Renders one entry of the download list: media icon, file name, formatted total size, a progress
 * bar, and a control icon that shows pause while the object is DOWNLOADING and play otherwise.
 * setObject redraws all of these from a DownloadObject, so calling it again refreshes progress and
 * state. Taps on the control and delete icons go to the DownloadingViewOnClickOption given to
 * setOnClickOption, with the view passed along so the handler can fetch the object. The bar and
 * the control icon are also handed out through getters.
 */
package ctv.mediadownloader.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ctv.mediadownloader.R;
import ctv.mediadownloader.gui.UtilString;
import ctv.mediadownloader.object.DownloadObject;
import ctv.mediadownloader.object.DownloadObjectState;
import ctv.mediadownloader.object.MediaType;

public class DownloadingView extends LinearLayout {

	private ImageView icon, delete, control;
	private TextView name, size;
	private ProgressBar progressBar;
	private DownloadObject object;
	private DownloadingViewOnClickOption onClickOption;

	public DownloadingView(Context context) {
		super(context);

		inflate(context, R.layout.downloading_view, this);

		icon = (ImageView) findViewById(R.id.icon);
		name = (TextView) findViewById(R.id.name);
		size = (TextView) findViewById(R.id.size);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		delete = (ImageView) findViewById(R.id.delete);
		control = (ImageView) findViewById(R.id.control);

		// Both listeners read onClickOption when tapped, so setOnClickOption must come before any
		// tap.
		control.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickOption.onControl(DownloadingView.this);
			}
		});
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickOption.onDelete(DownloadingView.this);
			}
		});
	}

	public void setOnClickOption(DownloadingViewOnClickOption onClick) {
		this.onClickOption = onClick;
	}

	/**
	 * The 1.0 factor makes the division floating-point. For example, progress 250 of length 1000
	 * gives 0.25 × 10000 = 2500. A length of 0 gives NaN when progress is also 0, which intValue
	 * turns into 0, and infinity for positive progress, which becomes Integer.MAX_VALUE.
	 */
	public void setObject(DownloadObject object) {
		this.object = object;

		if (object.getType() == MediaType.Music) {
			icon.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.mp3_icon));
		} else {
			icon.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.movie_icon));
		}

		// downloaded fraction scaled by 10000 for the progress bar
		progressBar.setProgress(Double.valueOf(
				1.0 * object.getProgress() / object.getLength() * 10000)
				.intValue());
		name.setText(object.getFileName());
		String length = UtilString.convert(object.getLength());
		size.setText(length);

		// Every state other than DOWNLOADING, paused or finished alike, shows the play icon.
		if (object.getState() == DownloadObjectState.DOWNLOADING) {
			control.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.pause_icon));
		} else {
			control.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.play_icon));
		}
	}

	public DownloadObject getObject() {
		return object;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public ImageView getControl() {
		return control;
	}
}
