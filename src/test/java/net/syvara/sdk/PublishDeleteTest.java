package net.syvara.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.syvara.sdk.history.HistoryUtil;
import net.syvara.sdk.model.UserView;
import net.syvara.sdk.model.ViewDescriptor;
import net.syvara.sdk.orchestrator.model.ViewObj;

/** Jobs 9-11: publishing, deleting views and deleting a view's history. */
class PublishDeleteTest {

	private static final String[][] TABLE = { { "a", "b" }, { "1", "2" } };

	private static ViewDescriptor publicView(Sdk sdk) throws Exception {
		ViewDescriptor v = sdk.createPublicView("public " + UUID.randomUUID(), TABLE, null, true, true, 2, 2, false);
		assertEquals(StatusCode.OK, v.getStatusCode());
		return v;
	}

	private static ViewDescriptor privateView(Sdk sdk) throws Exception {
		ViewDescriptor v = sdk.createPrivateView("private " + UUID.randomUUID(), new HashSet<String>(), TABLE, null,
				true, true, 2, 2, false, false);
		assertEquals(StatusCode.OK, v.getStatusCode());
		return v;
	}

	private static List<String> ownedIds(Sdk sdk) {
		return sdk.getOwnedView().getListView().stream().map(UserView::getView_id).collect(Collectors.toList());
	}

	@Test
	void publishPublicViewGivesMarketId() throws Exception {
		Sdk alice = StandInFixture.alice();
		ViewDescriptor v = publicView(alice);
		ViewDescriptor published = alice.publishPublicView(v.getViewId(), v.getViewServer(), "comment");
		assertEquals(StatusCode.OK, published.getStatusCode());
		assertNotNull(published.getMarketId());
	}

	@Test
	void publishPublicViewWithDescription() throws Exception {
		Sdk alice = StandInFixture.alice();
		ViewDescriptor v = publicView(alice);
		String description = "market " + UUID.randomUUID();
		ViewDescriptor published = alice.publishPublicView(v.getViewId(), v.getViewServer(), description, "comment");
		assertEquals(StatusCode.OK, published.getStatusCode());
		assertTrue(alice.getOwnedView().getListView().stream()
				.anyMatch(u -> u.getView_id().equals(v.getViewId()) && description.equals(u.getDescription())));
		assertNotNull(published.getMarketId());
	}

	@Test
	void publishPrivateViewFailsWithServerReason() throws Exception {
		Sdk alice = StandInFixture.alice();
		ViewDescriptor v = privateView(alice);
		ViewDescriptor published = alice.publishPublicView(v.getViewId(), v.getViewServer(), "comment");
		assertEquals(StatusCode.GENERIC_ERROR, published.getStatusCode());
		assertTrue(published.getMessages().contains("view is PRIVATE, not MARKET_READY"), published.getMessages().toString());
		assertNull(published.getMarketId());
	}

	@Test
	void deleteViewAndDeleteViewsRemoveFromOwned() throws Exception {
		Sdk alice = StandInFixture.alice();
		ViewDescriptor one = privateView(alice);
		ViewDescriptor two = privateView(alice);
		ViewDescriptor three = publicView(alice);

		assertEquals(StatusCode.OK, alice.deleteView(one.getViewId(), one.getViewServer()).getStatusCode());
		List<String> owned = ownedIds(alice);
		assertFalse(owned.contains(one.getViewId()));
		assertTrue(owned.contains(two.getViewId()));

		ViewDescriptor deleted = alice.deleteViews(List.of(new ViewObj(two.getViewId(), two.getViewServer()),
				new ViewObj(three.getViewId(), three.getViewServer())));
		assertEquals(StatusCode.OK, deleted.getStatusCode());
		owned = ownedIds(alice);
		assertFalse(owned.contains(two.getViewId()));
		assertFalse(owned.contains(three.getViewId()));
	}

	@Test
	void deleteUnknownViewNamesIdAndServer() throws Exception {
		Sdk alice = StandInFixture.alice();
		String id = UUID.randomUUID().toString();
		ViewDescriptor deleted = alice.deleteView(id, StandInFixture.url());
		assertEquals(StatusCode.GENERIC_ERROR, deleted.getStatusCode());
		String message = deleted.getMessages().getFirst();
		assertTrue(message.contains(id) && message.contains(StandInFixture.url()), message);
	}

	@Test
	void deleteHistoryViewOkForKnownNotFoundForUnknown() throws Exception {
		Sdk alice = StandInFixture.alice();
		ViewDescriptor v = privateView(alice);
		assertEquals(StatusCode.OK, alice.updateView(v, TABLE, null, false, false).getStatusCode());
		assertEquals(StatusCode.OK, alice.deleteHistoryView(v.getViewId(), v.getViewServer()).getStatusCode());
		assertEquals(StatusCode.NOT_FOUND,
				alice.deleteHistoryView(UUID.randomUUID().toString(), v.getViewServer()).getStatusCode());
	}

	/** The session's password is changed by the admin after login, so the server refuses its calls. */
	@Test
	void deleteHistoryViewWithRefusedCredentials() throws Exception {
		String name = "hist-" + UUID.randomUUID().toString().substring(0, 8);
		Sdk alice = StandInFixture.alice();
		assertEquals(StatusCode.OK, alice.createUser("H", "U", name, "pw-1", name + "@example.com").getStatusCode());
		Sdk user = new Sdk(StandInFixture.url(), name, "pw-1");
		ViewDescriptor v = privateView(user);
		assertEquals(StatusCode.OK, alice.updateUserPassword(name, "pw-2").getStatusCode());
		assertEquals(StatusCode.AUTHORIZATION_ERROR,
				user.deleteHistoryView(v.getViewId(), v.getViewServer()).getStatusCode());
	}

	/**
	 * Sdk asks the orchestrator for its history server, so an unreachable one is not reachable
	 * through Sdk with the one stand-in: HistoryUtil's own contract (Sdk maps the IOException to NOT_OK).
	 */
	@Test
	void unreachableHistoryServerThrowsIOException() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ViewObj view = new ViewObj(UUID.randomUUID().toString(), StandInFixture.url());
		assertThrows(IOException.class, () -> HistoryUtil.deleteHistoryView("http://127.0.0.1:" + port,
				"alice@example.com", "alice-pw", null, view));
		assertNull(HistoryUtil.deleteHistoryView(null, "alice@example.com", "alice-pw", null, view));
	}
}
