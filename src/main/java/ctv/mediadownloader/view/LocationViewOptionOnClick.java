/*
 * Actions a LocationView forwards: delete, rename from the icon or Enter, and play.
 */
package ctv.mediadownloader.view;

public interface LocationViewOptionOnClick {
	public void onDelete(LocationView view);

	public void rename(LocationView view);

	public void onPlay(LocationView view);
}
