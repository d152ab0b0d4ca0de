package archer.adfplay.view;

/**
 * Told by AdCommonPopupView when a popup ad fails to load or is closed.
 */
public interface PopupEventInterface {
	void loadAdFailEvent();

	void closeEvent();
}
