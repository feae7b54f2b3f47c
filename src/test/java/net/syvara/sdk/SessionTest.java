package net.syvara.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.syvara.sdk.model.UserView;
import net.syvara.sdk.model.ValuesViewDescriptor;
import net.syvara.sdk.model.ViewDescriptor;

/**
 * Job 1: a session opened by password, app token or bearer token acts as its user.
 */
class SessionTest {

	private static final String[][] TABLE = { { "a", "b" } };

	/** Creates a view through the session and returns its owner as bob's own listing shows it. */
	private static String ownerSeenByBob(Sdk session) throws Exception {
		ViewDescriptor created = session.createPrivateView("session", new HashSet<>(Set.of("carol@example.com")), TABLE,
				null, true, false, 1, 2, false, false);
		assertEquals(StatusCode.OK, created.getStatusCode());
		return StandInFixture.bob().getOwnedView().getListView().stream()
				.filter(v -> v.getView_id().equals(created.getViewId())).map(UserView::getOwner_mail).findFirst()
				.orElse(null);
	}

	@Test
	void passwordSessionActsAsTheUser() throws Exception {
		assertEquals("bob@example.com", ownerSeenByBob(StandInFixture.bob()));
	}

	@Test
	void wrongPasswordFailsTheConstructor() throws Exception {
		Exception e = assertThrows(Exception.class, () -> new Sdk(StandInFixture.url(), "bob@example.com", "wrong"));
		assertTrue(e.getMessage().contains("Failed to init SDK"), e.getMessage());
	}

	@Test
	void appTokenSessionActsAsTheUser() throws Exception {
		assertEquals("bob@example.com", ownerSeenByBob(new Sdk(StandInFixture.url(), "bob-token")));
	}

	@Test
	void bearerSessionActsAsTheUser() throws Exception {
		assertEquals("bob@example.com",
				ownerSeenByBob(new Sdk(StandInFixture.url(), "bob-token", Sdk.TokenType.BEARER_JWT)));
	}

	/** The 7-argument createPublicView, 3-argument updateView and getValuesView push and pull with the session's token. */
	@Test
	void appTokenSessionPushesAndPullsWithItsToken() throws Exception {
		Sdk carol = new Sdk(StandInFixture.url(), "carol-token");
		ViewDescriptor created = carol.createPublicView("token", TABLE, null, true, true, 1, 2);
		assertEquals(StatusCode.OK, created.getStatusCode());
		String[][] table = { { "c", "d" }, { "e", "f" } };
		assertEquals(StatusCode.OK, carol.updateView(created, table, null).getStatusCode());
		ValuesViewDescriptor values = carol.getValuesView(created.getViewId(), created.getViewServer(), null);
		assertEquals(StatusCode.OK, values.getStatusCode());
		assertArrayEquals(table, values.getValues());
	}
}
