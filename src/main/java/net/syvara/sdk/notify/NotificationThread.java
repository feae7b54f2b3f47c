package net.syvara.sdk.notify;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.syvara.model.notification.OrchestratorUpdateRequest;
import net.syvara.sdk.orchestrator.model.ViewObj;
import net.syvara.sdk.sbc.SbcUtil;

import org.apache.logging.log4j.Logger;

/**
 * Polls the SBC for updates of the subscribed views and calls their callbacks. It opens its SBC
 * session when it starts and opens a new one whenever polling or keep-alive fails, subscribing
 * every view again each time.
 * The SBC answers a JSON array of OrchestratorUpdateRequest, newer than the last_ts it is given
 * (epoch milliseconds); the thread keeps as last_ts the newest ts it has received.
 */
public class NotificationThread extends Thread {

	/**
	 * Date format of the ts in the SBC's update list: Gson's default one drops the milliseconds.
	 */
	public static final String TS_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSZ";

	private static final long POLL_INTERVAL = 500;
	private static final long KEEP_ALIVE_INTERVAL = 30000;

	private final String orchestratorServer;
	private final String username;
	private final String password;
	private final String token;
	private final String userId;
	private final Logger log;
	private final Gson gson = new GsonBuilder().setDateFormat(TS_FORMAT).create();

	/**
	 * Subscribed views, keyed by view id and view server.
	 */
	private final Map<String, Subscription> subscriptions = new ConcurrentHashMap<String, Subscription>();
	private volatile boolean running = true;
	private volatile boolean sessionReady = false;
	/**
	 * Starts at construction time, so updates older than the thread are never delivered.
	 */
	private long lastTs = System.currentTimeMillis();

	private static class Subscription {
		final String viewId;
		final String viewServer;
		final NotificationCallback callback;

		Subscription(String viewId, String viewServer, NotificationCallback callback) {
			this.viewId = viewId;
			this.viewServer = viewServer;
			this.callback = callback;
		}
	}

	public NotificationThread(String orchestratorServer, String username, String password, String token,
			String userId, Logger log) {
		super("syvara-notifier");
		// a background poller must not keep the JVM alive
		setDaemon(true);
		this.orchestratorServer = orchestratorServer;
		this.username = username;
		this.password = password;
		this.token = token;
		this.userId = userId;
		this.log = log;
	}

	/**
	 * Replaces the callback of a view already subscribed. The view is subscribed on the SBC at once
	 * when the session is open, otherwise when it opens.
	 */
	public void addViewSubscription(ViewObj view, NotificationCallback callback) {
		Subscription subscription = new Subscription(view.id, view.viewServer, callback);
		subscriptions.put(key(view.id, view.viewServer), subscription);
		// The view is put in the map before sessionReady is read. run sets the flag before it
		// iterates, so a concurrent add is subscribed by this call, by run, or by both, never by
		// neither.
		if (sessionReady) {
			subscribe(subscription);
		}
	}

	/**
	 * Stops the callbacks of the view; the SBC session keeps its subscription.
	 */
	public void removeViewSubscription(ViewObj view) {
		subscriptions.remove(key(view.id, view.viewServer));
	}

	public void stopNotifier() {
		running = false;
		// The interrupt cuts the sleep short. An SBC call already running still finishes before
		// the loop sees running is false.
		interrupt();
	}

	@Override
	public void run() {
		// initialised is set before init runs, so a failed init is followed by recreateSession,
		// not by a second init.
		boolean initialised = false;
		long lastKeepAlive = System.currentTimeMillis();
		while (running) {
			try {
				if (!sessionReady) {
					if (!initialised) {
						initialised = true;
						SbcUtil.init(orchestratorServer, username, password, token, userId);
					} else {
						SbcUtil.recreateSession(username, password, token, userId);
					}
					// set before the loop, so that a view added meanwhile is subscribed at least once
					sessionReady = true;
					for (Subscription subscription : subscriptions.values()) {
						subscribe(subscription);
					}
				}
				// Asks only for updates newer than lastTs, which notifyUpdates moves forward.
				notifyUpdates(SbcUtil.getUpdates(String.valueOf(lastTs)));
				// Checked only after a successful poll, at most once every 30 s. A false answer
				// reopens the session on the next pass.
				if (System.currentTimeMillis() - lastKeepAlive > KEEP_ALIVE_INTERVAL) {
					lastKeepAlive = System.currentTimeMillis();
					if (!SbcUtil.keepAlive(username, password, token)) {
						sessionReady = false;
					}
				}
			} catch (Exception e) {
				if (running) {
					log.warn("Notification polling failed, opening a new SBC session", e);
				}
				// Any exception, from init, a subscription or a poll, forces a new session after
				// the 500 ms sleep.
				sessionReady = false;
			}
			try {
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException e) {
				// stopNotifier: the loop condition ends the thread
			}
		}
	}

	private void subscribe(Subscription subscription) {
		if (!SbcUtil.addSubscription(subscription.viewId, subscription.viewServer, username, password, token)) {
			log.warn("Subscription failed for view " + subscription.viewId + " on " + subscription.viewServer);
		}
	}

	private void notifyUpdates(String body) {
		// Gson returns null for an empty or null body, so such a poll delivers nothing.
		OrchestratorUpdateRequest[] updates = gson.fromJson(body, OrchestratorUpdateRequest[].class);
		if (updates == null) {
			return;
		}
		for (OrchestratorUpdateRequest update : updates) {
			// lastTs only grows, and updates without a ts leave it unchanged. Updates are
			// delivered whether or not their ts is newer.
			if (update.getTs() != null && update.getTs().getTime() > lastTs) {
				lastTs = update.getTs().getTime();
			}
			Subscription subscription = subscriptions.get(key(update.getViewId(), update.getViewServer()));
			// No callback fires once stopNotifier has run. A callback's RuntimeException is logged
			// so the remaining updates are still delivered.
			if (subscription != null && running) {
				try {
					subscription.callback.onViewUpdate(update.getViewId(), update.getViewServer());
				} catch (RuntimeException e) {
					log.error("Notification callback failed for view " + update.getViewId(), e);
				}
			}
		}
	}

	/**
	 * A view id or server containing a space can make two pairs share a key: "a b" with "c" and
	 * "a" with "b c" both give "a b c".
	 */
	private static String key(String viewId, String viewServer) {
		return viewId + " " + viewServer;
	}
}
