package net.syvara.sdk;

import java.nio.file.Paths;

import net.syvara.standin.StandIn;

/**
 * One stand-in per test JVM, on a free port: the SDK's utils keep the server address in static
 * fields, so every test talks to the same one. Users come from stubs/users.txt.
 */
public final class StandInFixture {

	private static StandIn standIn;

	private StandInFixture() {
	}

	public static synchronized String url() throws Exception {
		if (standIn == null) {
			standIn = StandIn.start(0, Paths.get("stubs", "users.txt"));
		}
		return standIn.baseUrl();
	}

	public static Sdk alice() throws Exception {
		return new Sdk(url(), "alice@example.com", "alice-pw");
	}

	public static Sdk bob() throws Exception {
		return new Sdk(url(), "bob@example.com", "bob-pw");
	}

	public static Sdk carol() throws Exception {
		return new Sdk(url(), "carol@example.com", "carol-pw");
	}
}
