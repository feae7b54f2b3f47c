package net.syvara.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.syvara.sdk.model.UserView;
import net.syvara.sdk.model.ViewDescriptor;
import net.syvara.sdk.notify.NotificationCallback;

/**
 * Job 17: alice subscribes to views bob owns and shares with her; bob's updates reach her callback.
 * SbcUtil is static, so this class keeps one notifier and stops it at the end.
 */
class NotificationTest {

	private static final String[][] TABLE = { { "a", "b" }, { "1", "2" } };

	private final Map<String, CountDownLatch> latches = new ConcurrentHashMap<>();
	private final Map<String, ViewDescriptor> pushed = new ConcurrentHashMap<>();
	private final ConcurrentLinkedQueue<String> heard = new ConcurrentLinkedQueue<>();
	private final NotificationCallback callback = (viewId, viewServer) -> {
		heard.add(viewId);
		latches.computeIfAbsent(viewId, k -> new CountDownLatch(1)).countDown();
	};

	private static ViewDescriptor bobShares(Sdk bob) throws Exception {
		ViewDescriptor v = bob.createPrivateView("notified", new HashSet<String>(Set.of("alice@example.com")), TABLE,
				null, true, true, 2, 2, false, false);
		assertEquals(StatusCode.OK, v.getStatusCode());
		return v;
	}

	/** Pushes with the sequence number of the view's last push (the next update needs the new one). */
	private void update(Sdk bob, ViewDescriptor v) {
		latches.putIfAbsent(v.getViewId(), new CountDownLatch(1));
		ViewDescriptor last = pushed.getOrDefault(v.getViewId(), v);
		ViewDescriptor next = bob.updateView(last, TABLE, null, false, false);
		assertEquals(StatusCode.OK, next.getStatusCode());
		pushed.put(v.getViewId(), next);
	}

	private boolean heardWithin(ViewDescriptor v) throws InterruptedException {
		return latches.get(v.getViewId()).await(5, TimeUnit.SECONDS);
	}

	private static Set<Thread> notifiers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("syvara-notifier"))
				.collect(Collectors.toSet());
	}

	@Test
	void callbackHearsUpdatesUntilUnsubscribed() throws Exception {
		Sdk alice = StandInFixture.alice();
		Sdk bob = StandInFixture.bob();
		ViewDescriptor byId = bobShares(bob);
		ViewDescriptor byDescriptor = bobShares(bob);
		ViewDescriptor byUserView = bobShares(bob);
		ViewDescriptor sentinel = bobShares(bob);
		UserView inboxEntry = alice.getInboxView().getListView().stream()
				.filter(u -> u.getView_id().equals(byUserView.getViewId())).findFirst().orElseThrow();

		Set<Thread> before = notifiers();
		alice.subscribeNotificationView(byId.getViewId(), byId.getViewServer(), callback);
		alice.subscribeNotificationView(byDescriptor, callback);
		alice.subscribeNotificationView(inboxEntry, callback);
		Set<Thread> started = notifiers();
		started.removeAll(before);
		try {
			for (ViewDescriptor v : List.of(byId, byDescriptor, byUserView)) {
				update(bob, v);
			}
			for (ViewDescriptor v : List.of(byId, byDescriptor, byUserView)) {
				assertTrue(heardWithin(v), "no notification for " + v.getViewId());
			}

			alice.unsubscribeNotificationView(byId.getViewId(), byId.getViewServer());
			alice.unsubscribeNotificationView(byDescriptor);
			alice.unsubscribeNotificationView(inboxEntry);
			alice.subscribeNotificationView(sentinel, callback);
			heard.clear();
			// the sentinel's update is newer than the others, so once it is heard they were polled too
			for (ViewDescriptor v : List.of(byId, byDescriptor, byUserView, sentinel)) {
				update(bob, v);
			}
			assertTrue(heardWithin(sentinel), "no notification for the sentinel view");
			assertFalse(heard.contains(byId.getViewId()) || heard.contains(byDescriptor.getViewId())
					|| heard.contains(byUserView.getViewId()), heard.toString());
		} finally {
			alice.contextDestroyed();
		}
		assertEquals(1, started.size());
		Thread notifier = started.iterator().next();
		notifier.join(5000);
		assertFalse(notifier.isAlive(), "contextDestroyed left the notifier running");
	}
}
