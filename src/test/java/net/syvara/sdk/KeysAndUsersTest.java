/*
 * Checks key generation and admin-only user management. Fresh users are made through
 * StandInFixture.alice().createUser, with a UUID fragment so names do not clash. Logging in means
 * building a new Sdk, whose constructor throws when login fails.
 */
package net.syvara.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.syvara.sdk.model.GenerateKeyDescriptor;
import net.syvara.sdk.model.ValuesViewDescriptor;
import net.syvara.sdk.model.ViewDescriptor;

/** Jobs 15-16: key generation, and users managed by the admin (alice). */
class KeysAndUsersTest {

	/** A fresh user created by alice: user name and e-mail differ; returns the user name. */
	private static String newUser(String password) throws Exception {
		// The first eight characters of a UUID form the name. The e-mail appends a domain to it,
		// so the two differ.
		String name = "user-" + UUID.randomUUID().toString().substring(0, 8);
		assertEquals(StatusCode.OK,
				StandInFixture.alice().createUser("First", "Last", name, password, name + "@example.com").getStatusCode());
		return name;
	}

	@Test
	void generateKeyEncryptsLaterViewsForTheNewKey() throws Exception {
		Sdk user = new Sdk(StandInFixture.url(), newUser("pw"), "pw");
		GenerateKeyDescriptor keys = user.generateKey();
		assertEquals(StatusCode.OK, keys.getStatusCode());
		// The keys are XML RSAKeyValue text: the public key carries a Modulus element and the
		// private key a D element.
		assertTrue(keys.getPublicKey().startsWith("<RSAKeyValue>") && keys.getPublicKey().contains("<Modulus>"));
		assertTrue(keys.getPrivateKey().contains("<D>"));

		String[][] table = { { "secret", "x" }, { "1", "2" } };
		// An empty recipient set leaves the owner as the only reader, using the fresh private key.
		ViewDescriptor v = user.createPrivateView("encrypted", new HashSet<String>(), table, null, true, true, 2, 2,
				true, false);
		assertEquals(StatusCode.OK, v.getStatusCode());
		assertTrue(user.getOwnedView().getListView().stream()
				.anyMatch(u -> u.getView_id().equals(v.getViewId()) && u.isEncrypted()));

		// Uses the four-argument getValuesView, with the private key in third place.
		ValuesViewDescriptor values = user.getValuesView(v.getViewId(), v.getViewServer(), keys.getPrivateKey(), null);
		assertEquals(StatusCode.OK, values.getStatusCode());
		assertArrayEquals(table, values.getValues());
	}

	@Test
	void adminCreatesUserAndChangesPassword() throws Exception {
		String name = newUser("old-pw");
		// Building an Sdk is the login check and throws if the password is refused.
		new Sdk(StandInFixture.url(), name, "old-pw");

		assertEquals(StatusCode.OK, StandInFixture.alice().updateUserPassword(name, "new-pw").getStatusCode());
		new Sdk(StandInFixture.url(), name, "new-pw");
		// The old password now fails, with the SDK's init-failure message.
		Exception e = assertThrows(Exception.class, () -> new Sdk(StandInFixture.url(), name, "old-pw"));
		assertTrue(e.getMessage().startsWith("Failed to init SDK"));
	}

	@Test
	void nonAdminIsRefused() throws Exception {
		Sdk bob = StandInFixture.bob();
		String name = "bob-made-" + UUID.randomUUID().toString().substring(0, 8);
		// Bob is not admin, so createUser gives AUTHORIZATION_ERROR and makes no user. Logging in
		// with that name then throws.
		assertEquals(StatusCode.AUTHORIZATION_ERROR,
				bob.createUser("B", "M", name, "pw", name + "@example.com").getStatusCode());
		assertThrows(Exception.class, () -> new Sdk(StandInFixture.url(), name, "pw"));

		String victim = newUser("pw");
		// Changing another user's password is refused as well, and that user still logs in with
		// the first password.
		assertEquals(StatusCode.AUTHORIZATION_ERROR, bob.updateUserPassword(victim, "changed").getStatusCode());
		new Sdk(StandInFixture.url(), victim, "pw");
	}
}
