/*
 * Callbacks a DownloadingView sends for its delete and control icons.
 */
package ctv.mediadownloader.view;

public interface DownloadingViewOnClickOption {
	public void onDelete(DownloadingView view);

	public void onControl(DownloadingView view);
}
