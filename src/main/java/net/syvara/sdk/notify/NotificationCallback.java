package net.syvara.sdk.notify;

/**
 * Handed to Sdk.subscribeNotificationView by the SDK's caller. It is called on the notifier
 * thread, so it should return quickly.
 */
public interface NotificationCallback {

	/**
	 * Called once for each update of a subscribed view that the notifier hears of.
	 */
	void onViewUpdate(String viewId, String viewServer);
}
