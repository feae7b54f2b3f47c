/*
 * Checks what each session sees in its owned list, inbox and address book, and how addRecipients
 * and removeRecipients change inbox entries. sharedView creates a two-by-two private view for the
 * given recipient mails and asserts OK. ids asserts that a list call is OK and reduces it to view
 * ids. Sessions come from StandInFixture inside each test.
 */
package net.syvara.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.syvara.sdk.model.AddressBookDescriptor;
import net.syvara.sdk.model.ChangeRecipientDescriptor;
import net.syvara.sdk.model.ListViewDescriptor;
import net.syvara.sdk.model.UserView;
import net.syvara.sdk.model.ViewDescriptor;

/** Jobs 12-14: owned and inbox lists, the address book, changing recipients. */
class ListsAndContactsTest {

	private static final String[][] TABLE = { { "a", "b" }, { "1", "2" } };

	private static ViewDescriptor sharedView(Sdk owner, String description, String... recipients) throws Exception {
		// HashSet wraps Set.of so the SDK gets a mutable set. Passing no recipients gives an empty
		// set.
		ViewDescriptor v = owner.createPrivateView(description, new HashSet<String>(Set.of(recipients)), TABLE, null,
				true, true, 2, 2, false, false);
		assertEquals(StatusCode.OK, v.getStatusCode());
		return v;
	}

	private static List<String> ids(ListViewDescriptor list) {
		assertEquals(StatusCode.OK, list.getStatusCode());
		// The ids keep the order of the list the server returned.
		return list.getListView().stream().map(UserView::getView_id).collect(Collectors.toList());
	}

	@Test
	void ownedAndInboxViews() throws Exception {
		Sdk alice = StandInFixture.alice();
		Sdk bob = StandInFixture.bob();
		// A UUID in the description lets the check below match this very view's description.
		String description = "alice to bob " + UUID.randomUUID();
		ViewDescriptor aliceView = sharedView(alice, description, "bob@example.com");
		ViewDescriptor bobView = sharedView(bob, "bob to alice", "alice@example.com");

		// orElseThrow fails the test with NoSuchElementException if the owned list lacks the view.
		UserView owned = alice.getOwnedView().getListView().stream()
				.filter(u -> u.getView_id().equals(aliceView.getViewId())).findFirst().orElseThrow();
		assertEquals("alice@example.com", owned.getOwner_mail());
		assertEquals(description, owned.getDescription());
		assertEquals("VIEW", owned.getExcelType());
		assertTrue(owned.isIs_table());
		assertTrue(owned.getListRecipient().contains("bob@example.com"));
		// The owned list holds only the user's own views, so bob's view, shared with alice, is
		// absent.
		assertFalse(ids(alice.getOwnedView()).contains(bobView.getViewId()));

		// Each inbox holds the views shared with its user and never the user's own.
		List<String> bobInbox = ids(bob.getInboxView());
		assertTrue(bobInbox.contains(aliceView.getViewId()));
		assertFalse(bobInbox.contains(bobView.getViewId()));
		List<String> aliceInbox = ids(alice.getInboxView());
		assertTrue(aliceInbox.contains(bobView.getViewId()));
		assertFalse(aliceInbox.contains(aliceView.getViewId()));
	}

	@Test
	void addressBookListsTheOtherUsers() throws Exception {
		AddressBookDescriptor book = StandInFixture.alice().getAddressBook();
		assertEquals(StatusCode.OK, book.getStatusCode());
		// containsAll checks both mails in any order, and the caller's own mail must be absent.
		assertTrue(book.getContactList().containsAll(List.of("bob@example.com", "carol@example.com")));
		assertFalse(book.getContactList().contains("alice@example.com"));
	}

	@Test
	void addAndRemoveRecipients() throws Exception {
		Sdk alice = StandInFixture.alice();
		Sdk carol = StandInFixture.carol();
		ViewDescriptor v = sharedView(alice, "recipients", "bob@example.com");
		// Carol starts without the view, so any later inbox entry for her comes from
		// addRecipients.
		assertFalse(ids(carol.getInboxView()).contains(v.getViewId()));

		// The recipients are passed as a mutable LinkedList of mails.
		ChangeRecipientDescriptor added = alice.addRecipients(v.getViewId(), v.getViewServer(),
				new LinkedList<>(List.of("carol@example.com")));
		assertEquals(StatusCode.OK, added.getStatusCode());
		assertTrue(ids(carol.getInboxView()).contains(v.getViewId()));

		ChangeRecipientDescriptor removed = alice.removeRecipients(v.getViewId(), v.getViewServer(),
				new LinkedList<>(List.of("carol@example.com")));
		assertEquals(StatusCode.OK, removed.getStatusCode());
		assertFalse(ids(carol.getInboxView()).contains(v.getViewId()));
		// Removing carol leaves the view in the inbox of bob, the first recipient.
		assertTrue(ids(StandInFixture.bob().getInboxView()).contains(v.getViewId()));
	}

	@Test
	void unknownRecipientIsPartialFailure() throws Exception {
		Sdk alice = StandInFixture.alice();
		// The view has no recipients, so the unknown mail is the only change asked for.
		ViewDescriptor v = sharedView(alice, "unknown recipient");
		String nobody = "nobody-" + UUID.randomUUID() + "@example.com";
		LinkedList<String> list = new LinkedList<>(List.of(nobody));

		ChangeRecipientDescriptor added = alice.addRecipients(v.getViewId(), v.getViewServer(), list);
		// Adding an unknown mail gives PARTIAL_FAILURE instead of an exception, with a message
		// naming the mail.
		assertEquals(StatusCode.PARTIAL_FAILURE, added.getStatusCode());
		assertTrue(added.getMessages().contains("unknown user: " + nobody), added.getMessages().toString());

		ChangeRecipientDescriptor removed = alice.removeRecipients(v.getViewId(), v.getViewServer(), list);
		// Removing the same unknown mail reports in the same way.
		assertEquals(StatusCode.PARTIAL_FAILURE, removed.getStatusCode());
		assertTrue(removed.getMessages().contains("unknown user: " + nobody), removed.getMessages().toString());
	}
}
