/*
 * Exercises the view-creating overloads of Sdk: public views, private views, forms and series.
 * Each view is made by one session and checked through another session's getValuesView, inbox or
 * owned list. The helpers assert OK status and values, look up a listed view by id, and parse a
 * view's metadata as JSON. Some tests create fresh users and keys so that encryption can be
 * checked. The last test points Sdk at a local HTTP server that answers every push with null.
 */
package net.syvara.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import net.syvara.sdk.model.GenerateKeyDescriptor;
import net.syvara.sdk.model.UserView;
import net.syvara.sdk.model.ValuesViewDescriptor;
import net.syvara.sdk.model.ViewDescriptor;
import net.syvara.sdk.orchestrator.OrchestratorKeyMgmtUtil;
import net.syvara.sdk.orchestrator.OrchestratorViewsMgmtUtil;
import net.syvara.sdk.orchestrator.model.PublicKeyWs;

/**
 * Jobs 2, 3, 4 and 6: creating public views, private views, forms and series.
 */
class CreateViewTest {

	/**
	 * Holds two rows of two cells, matching the 2, 2 sizes passed when the views are created.
	 */
	private static final String[][] TABLE = { { "h1", "h2" }, { "1", "2" } };
	private static final String[][] NEW_TABLE = { { "x", "y" } };

	private static Sdk alice;
	private static Sdk bob;

	@BeforeAll
	static void sessions() throws Exception {
		alice = StandInFixture.alice();
		bob = StandInFixture.bob();
	}

	/**
	 * Copies the mails into a HashSet because Set.of is immutable and throws on duplicate
	 * elements.
	 */
	private static Set<String> to(String... emails) {
		return new HashSet<>(Set.of(emails));
	}

	private static UserView find(List<UserView> views, String viewId) {
		// Returns null when no listed view has the id. Callers either assert non-null or fail on
		// the dereference.
		return views.stream().filter(v -> v.getView_id().equals(viewId)).findFirst().orElse(null);
	}

	/**
	 * Checks a creation through a second session. The descriptor must be OK with a view id, and
	 * reader's getValuesView with no key must return exactly TABLE.
	 */
	private static void assertCreated(ViewDescriptor created, Sdk reader) {
		assertEquals(StatusCode.OK, created.getStatusCode());
		assertNotNull(created.getViewId());
		ValuesViewDescriptor values = reader.getValuesView(created.getViewId(), created.getViewServer(), null);
		assertEquals(StatusCode.OK, values.getStatusCode());
		assertArrayEquals(TABLE, values.getValues());
	}

	private static JsonObject metadata(ViewDescriptor created) {
		// Reads metadata with alice's credentials, so it suits only views alice can see. The
		// answer must parse as a JSON object.
		return JsonParser.parseString(OrchestratorViewsMgmtUtil.getMetadata("alice@example.com", "alice-pw", null,
				created.getViewId(), created.getViewServer())).getAsJsonObject();
	}

	@Test
	void publicViewOfEachFormIsReadByAnyone() throws Exception {
		Sdk carol = StandInFixture.carol();
		// Each call uses a different overload, with seven, eight and nine arguments. Carol is not
		// a recipient, yet she still reads each view.
		assertCreated(alice.createPublicView("p7", TABLE, null, true, true, 2, 2), carol);
		assertCreated(alice.createPublicView("p8", TABLE, null, true, true, 2, 2, false), carol);
		assertCreated(alice.createPublicView("p9", TABLE, null, true, true, 2, 2, false,
				new Timestamp(System.currentTimeMillis())), carol);
	}

	@Test
	void publicViewWithoutRowsIsRefusedExceptBySevenArgForm() throws Exception {
		// With the first boolean false, the eight- and nine-argument forms return null when a size
		// is null. The seven-argument form below still creates the view. It stores -1 for both
		// rows and cols, even though cols is passed as 2.
		assertNull(alice.createPublicView("p8", TABLE, null, false, true, null, 2, false));
		assertNull(alice.createPublicView("p9", TABLE, null, false, true, 2, null, false, null));
		ViewDescriptor created = alice.createPublicView("p7", TABLE, null, false, true, null, 2);
		assertCreated(created, alice);
		assertEquals(-1, metadata(created).get("rows").getAsInt());
		assertEquals(-1, metadata(created).get("cols").getAsInt());
	}

	@Test
	void privateViewOfEachFormReachesTheRecipient() throws Exception {
		// Uses three overloads, with eight, ten and eleven arguments, each sending to bob alone.
		ViewDescriptor[] created = {
				alice.createPrivateView("v8", to("bob@example.com"), TABLE, null, true, true, 2, 2),
				alice.createPrivateView("v10", to("bob@example.com"), TABLE, null, true, true, 2, 2, false, false),
				alice.createPrivateView("v11", to("bob@example.com"), TABLE, null, true, true, 2, 2, false, false,
						new Timestamp(System.currentTimeMillis())) };
		// The inbox is read once, after all three creations, so each view must already be listed
		// by then.
		List<UserView> inbox = bob.getInboxView().getListView();
		for (ViewDescriptor view : created) {
			assertCreated(view, bob);
			assertNotNull(find(inbox, view.getViewId()), "bob's inbox lacks " + view.getViewId());
		}
	}

	@Test
	void privateTableWithoutSizeIsRefused() throws Exception {
		// A size of -1 in either position makes both the ten- and eleven-argument forms return
		// null instead of a descriptor.
		assertNull(alice.createPrivateView("v", to("bob@example.com"), TABLE, null, true, true, -1, 2, false, false));
		assertNull(alice.createPrivateView("v", to("bob@example.com"), TABLE, null, true, true, 2, -1, false, false,
				null));
	}

	/** A fresh user created by alice, whose user name is its e-mail; returns the e-mail. */
	private static String newUser(String prefix, String password) throws Exception {
		// A random UUID makes the mail unique on each run.
		String mail = prefix + "-" + UUID.randomUUID() + "@example.com";
		// The mail is passed as both user name and e-mail, so the Sdk sessions built below log in
		// with it.
		assertEquals(StatusCode.OK, alice.createUser(prefix, "User", mail, password, mail).getStatusCode());
		return mail;
	}

	/** Two fresh users with keys: the view is encrypted for both, and only the reader's key opens it. */
	@Test
	void encryptedViewIsReadOnlyWithTheRightPrivateKey() throws Exception {
		String writerMail = newUser("writer", "w-pw");
		String readerMail = newUser("reader", "r-pw");
		Sdk writer = new Sdk(StandInFixture.url(), writerMail, "w-pw");
		Sdk reader = new Sdk(StandInFixture.url(), readerMail, "r-pw");
		// Both users get keys, and the writer's private key serves as the wrong key further down.
		GenerateKeyDescriptor writerKey = writer.generateKey();
		GenerateKeyDescriptor readerKey = reader.generateKey();
		assertEquals(StatusCode.OK, readerKey.getStatusCode());

		// With true in this position the view is listed as encrypted, as the next check on the
		// reader's inbox shows.
		ViewDescriptor created = writer.createPrivateView("secret", to(readerMail), TABLE, null, true, true, 2, 2,
				true, false);
		assertEquals(StatusCode.OK, created.getStatusCode());
		assertTrue(find(reader.getInboxView().getListView(), created.getViewId()).isEncrypted());

		ValuesViewDescriptor right = reader.getValuesView(created.getViewId(), created.getViewServer(),
				readerKey.getPrivateKey());
		assertEquals(StatusCode.OK, right.getStatusCode());
		assertArrayEquals(TABLE, right.getValues());
		ValuesViewDescriptor wrong = reader.getValuesView(created.getViewId(), created.getViewServer(),
				writerKey.getPrivateKey());
		// A private key that does not match gives FAILED_DECRYPT_DATA, not wrong values.
		assertEquals(StatusCode.FAILED_DECRYPT_DATA, wrong.getStatusCode());
	}

	@Test
	void formRecipientPushesAndCreatorOnlyPulls() throws Exception {
		ViewDescriptor form = alice.createPrivateForm("form", "bob@example.com", TABLE, null, true, true, 2, 2, false,
				false);
		assertEquals(StatusCode.OK, form.getStatusCode());
		// Bob, the form's recipient, pushes using the descriptor alice got at creation.
		ViewDescriptor pushed = bob.updateView(form, NEW_TABLE, null, false, false);
		assertEquals(StatusCode.OK, pushed.getStatusCode());
		assertArrayEquals(NEW_TABLE, alice.getValuesView(form.getViewId(), form.getViewServer(), null).getValues());
		// the right next number, so only the permission can refuse it
		ViewDescriptor refused = alice.updateView(pushed, TABLE, null, false, false);
		// Alice is the creator, yet her push is NOT_OK.
		assertEquals(StatusCode.NOT_OK, refused.getStatusCode());
	}

	@Test
	void formWithoutRecipientIsSharedWithTheOwnerOnly() throws Exception {
		// An empty recipient string leaves alice's own mail as the only listed recipient.
		ViewDescriptor form = alice.createPrivateForm("form", "", TABLE, null, true, true, 2, 2, false, false, null);
		assertEquals(StatusCode.OK, form.getStatusCode());
		assertEquals(List.of("alice@example.com"),
				find(alice.getOwnedView().getListView(), form.getViewId()).getListRecipient());
	}

	@Test
	void seriesIsAlwaysATableWithHeaders() throws Exception {
		// Both booleans are passed false, yet the listing and the metadata below report a table
		// with headers.
		ViewDescriptor series = alice.createPrivateSeries("series", to("bob@example.com"), TABLE, null, false, false, 2,
				2, false);
		assertEquals(StatusCode.OK, series.getStatusCode());
		UserView listed = find(alice.getOwnedView().getListView(), series.getViewId());
		assertEquals("SERIES", listed.getExcelType());
		assertTrue(listed.isIs_table());
		assertTrue(metadata(series).get("has_headers").getAsBoolean());
		// A null size makes the series form return null.
		assertNull(alice.createPrivateSeries("series", to("bob@example.com"), TABLE, null, false, false, null, 2, false));
	}

	/** A recipient's stored key that does not encrypt: nothing is pushed, on create or on update. */
	@Test
	void keyThatDoesNotEncryptStopsThePush() throws Exception {
		String readerMail = newUser("reader", "r-pw");
		Sdk writer = new Sdk(StandInFixture.url(), newUser("writer", "w-pw"), "w-pw");
		assertEquals(StatusCode.OK, writer.generateKey().getStatusCode());
		// Stores, as the reader, an RSAKeyValue with no key parts. Every push that must encrypt
		// for the reader then fails.
		OrchestratorKeyMgmtUtil.sendPublicKey(new PublicKeyWs(null, null, null, null, null, "<RSAKeyValue></RSAKeyValue>"),
				readerMail, "r-pw", null);

		// An encrypted creation for that reader gives NOT_OK.
		assertEquals(StatusCode.NOT_OK, writer.createPrivateView("secret", to(readerMail), TABLE, null, true, true, 2, 2,
				true, false).getStatusCode());
		ViewDescriptor plain = writer.createPrivateView("plain", to(readerMail), TABLE, null, true, true, 2, 2, false,
				false);
		assertEquals(StatusCode.OK, plain.getStatusCode());
		// Updates of the unencrypted view give NOT_OK through both update forms. The read that
		// follows still shows TABLE.
		assertEquals(StatusCode.NOT_OK, writer.updateView(plain, NEW_TABLE, null).getStatusCode());
		assertEquals(StatusCode.NOT_OK, writer.updateView(plain, NEW_TABLE, null, true, false).getStatusCode());
		assertArrayEquals(TABLE, writer.getValuesView(plain.getViewId(), plain.getViewServer(), null).getValues());
	}

	/** Logs anyone in and answers every push with a JSON null; with noViewServer it names no view server. */
	private static HttpServer faultyServer(boolean noViewServer) throws IOException {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			// Login and the view server and history lookups get usable answers. Every other path,
			// pushes included, gets the JSON text null.
			String body = switch (exchange.getRequestURI().getPath()) {
				case "/orchestrator/login" -> "{\"userId\":\"u1\",\"email\":\"u1@example.com\"}";
				// An empty body here turns into status 500 below, which is how the view server
				// lookup fails.
				case "/orchestrator/viewserver" -> noViewServer ? "" : "{\"hostname\":\"" + base + "\"}";
				case "/orchestrator/history" -> "\"" + base + "\"";
				default -> "null";
			};
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// Reads and discards the request body before answering.
			exchange.getRequestBody().readAllBytes();
			// A length of -1 tells HttpServer that no body follows, which covers the empty answer.
			exchange.sendResponseHeaders(body.isEmpty() ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** A push that never gets an answer, or a session whose view server lookup failed: NOT_OK. */
	@Test
	void pushWithoutAnswerOrViewServerGivesNotOk() throws Exception {
		// Runs once with a view server named and once without, and both overloads must give NOT_OK
		// each time.
		for (boolean noViewServer : new boolean[] { false, true }) {
			HttpServer server = faultyServer(noViewServer);
			try {
				// Any user name and password log in here, since the server's login answer is
				// fixed.
				Sdk session = new Sdk("http://127.0.0.1:" + server.getAddress().getPort(), "u1", "pw");
				assertEquals(StatusCode.NOT_OK,
						session.createPublicView("p7", TABLE, null, true, true, 2, 2).getStatusCode());
				assertEquals(StatusCode.NOT_OK,
						session.createPublicView("p8", TABLE, null, true, true, 2, 2, false).getStatusCode());
			} finally {
				// stop(0) closes the server at once, without waiting for open exchanges.
				server.stop(0);
				// the utils keep the last session's server in static fields: point them back
				StandInFixture.alice();
			}
		}
	}
}
