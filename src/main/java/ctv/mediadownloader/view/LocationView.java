/*
 * Shows one saved item with its name, formatted size and a music or movie icon, plus delete,
 * rename and play icons. setObject fills the name TextView and the size from a DownloadObject.
 * Each icon, and Enter in the name field, passes the view itself to the LocationViewOptionOnClick
 * given to setOnClick. That callback is read at event time, so it must be set before any of them
 * fire.
 */
package ctv.mediadownloader.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctv.mediadownloader.R;
import ctv.mediadownloader.gui.UtilString;
import ctv.mediadownloader.object.DownloadObject;
import ctv.mediadownloader.object.MediaType;

public class LocationView extends RelativeLayout {
	TextView name, size;
	EditText eName;
	ImageView icon, rename, delete, play;
	DownloadObject object;
	LocationViewOptionOnClick onClick;

	public LocationView(Context context) {
		super(context);
		inflate(getContext(), R.layout.historyitem, this);
		name = (TextView) findViewById(R.id.name);
		eName = (EditText) findViewById(R.id.ename);
		size = (TextView) findViewById(R.id.size);
		icon = (ImageView) findViewById(R.id.icon);
		rename = (ImageView) findViewById(R.id.rename);
		delete = (ImageView) findViewById(R.id.delete);

		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClick.onDelete(LocationView.this);
			}
		});

		rename.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClick.rename(LocationView.this);
			}
		});
		// Enter in the name field calls the same rename callback as the rename icon, once per
		// press: on its down event. Other keys return false and go on to the field.
		eName.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN)
						onClick.rename(LocationView.this);
					// Returning true on both the down and up events keeps Enter from ever reaching
					// the field's own handling.
					return true;
				}
				return false;
			}
		});

		play = (ImageView) findViewById(R.id.play);

		play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClick.onPlay(LocationView.this);
			}
		});
	}

	public void setOnClick(LocationViewOptionOnClick onClick) {
		this.onClick = onClick;
	}

	/**
	 * Only the TextView gets the file name; eName keeps whatever text it already had.
	 */
	public void setObject(DownloadObject object) {
		this.object = object;
		name.setText(object.getFileName());
		size.setText(UtilString.convert(object.getLength()));

		if (object.getType() == MediaType.Music) {
			icon.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.mp3_icon));
		} else {
			icon.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.movie_icon));
		}
	}
	

	/**
	 * These getters hand out the two name widgets; this class never reads eName's text itself.
	 */
	public EditText geteName() {
		return eName;
	}

	public TextView getName() {
		return name;
	}

	public DownloadObject getObject() {
		return object;
	}

}
