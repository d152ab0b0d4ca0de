/*
 * Callback an AvailableView calls, passing itself, when download is tapped.
 */
package ctv.mediadownloader.view;

public interface AvailableViewOnClickDownload {
	public void onClick(AvailableView view);
}
