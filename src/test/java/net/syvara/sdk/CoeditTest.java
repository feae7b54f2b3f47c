/*
 * Checks the lock rules of a co-edit view. Each test has the alice session create a fresh co-edit
 * shared with bob. It then pushes tables through updateView and reads them back through the other
 * session's getValuesView. Both sessions come once from StandInFixture before all tests, and the
 * two tests share them while working on separate views.
 */
package net.syvara.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.syvara.model.generic.ViewSharing;
import net.syvara.sdk.model.ViewDescriptor;
import net.syvara.sdk.orchestrator.OrchestratorLockSharingUtil;
import net.syvara.sdk.orchestrator.OrchestratorViewsMgmtUtil;
import net.syvara.sdk.orchestrator.model.Sharing;

/**
 * Job 5: a co-edit view is updated under the sharing's lock.
 */
class CoeditTest {

	private static final String[][] TABLE = { { "a", "b" } };
	private static final String[][] ALICE_TABLE = { { "alice", "1" } };
	private static final String[][] BOB_TABLE = { { "bob", "2" } };

	private static Sdk alice;
	private static Sdk bob;

	@BeforeAll
	static void sessions() throws Exception {
		alice = StandInFixture.alice();
		bob = StandInFixture.bob();
	}

	private static ViewDescriptor createCoedit() throws Exception {
		// Only the OK status is checked here. The returned descriptor carries the view id and view
		// server that every later call in the test uses.
		ViewDescriptor created = alice.createPrivateCoedit("coedit", new HashSet<>(Set.of("bob@example.com")), TABLE,
				null, true, false, 1, 2, false, false);
		assertEquals(StatusCode.OK, created.getStatusCode());
		return created;
	}

	@Test
	void updateLocksPushesAndFreesTheLock() throws Exception {
		ViewDescriptor created = createCoedit();
		assertEquals(StatusCode.OK, alice.updateView(created, ALICE_TABLE, null, false, false).getStatusCode());
		assertArrayEquals(ALICE_TABLE,
				bob.getValuesView(created.getViewId(), created.getViewServer(), null).getValues());
		// bob's update passes only if alice's update let the lock go
		assertEquals(StatusCode.OK, bob.updateView(created, BOB_TABLE, null, false, false).getStatusCode());
		assertArrayEquals(BOB_TABLE,
				alice.getValuesView(created.getViewId(), created.getViewServer(), null).getValues());
	}

	@Test
	void lockHeldByAnotherUserRefusesUntilForced() throws Exception {
		ViewDescriptor created = createCoedit();
		// Looks up, as bob, the sharing the view belongs to. The request leaves both sharing
		// fields null, and the next line reads sharing_id and sharing_view_server from the answer.
		Sharing sharing = OrchestratorViewsMgmtUtil.getSharing("bob@example.com", "bob-pw", null,
				new Sharing(created.getViewId(), created.getViewServer(), null, null));
		ViewSharing viewSharing = new ViewSharing(sharing.getSharing_id(), sharing.getSharing_view_server(), null,
				null, null);
		// The lock call must answer "200" before alice tries her update. Bob then holds the
		// sharing's lock.
		assertEquals("200", OrchestratorLockSharingUtil.lock("bob@example.com", "bob-pw", null, viewSharing));

		ViewDescriptor refused = alice.updateView(created, ALICE_TABLE, null, false, false);
		assertEquals(StatusCode.SC_CONFLICT, refused.getStatusCode());
		// The refusal's first message must contain the lock holder's mail. The whole message list
		// is passed as the failure text.
		assertTrue(refused.getMessages().get(0).contains("bob@example.com"), refused.getMessages().toString());

		// The same call with an extra true argument gets past bob's lock, and bob then reads
		// alice's table.
		assertEquals(StatusCode.OK, alice.updateView(created, ALICE_TABLE, null, false, false, true).getStatusCode());
		assertArrayEquals(ALICE_TABLE,
				bob.getValuesView(created.getViewId(), created.getViewServer(), null).getValues());
	}
}
