package net.syvara.sdk;

import jakarta.ws.rs.client.Invocation;

/**
 * Puts the session's credentials on a request: a token alone when the session has one, otherwise
 * the username and password.
 */
public class SdkHttpUtil {

	/**
	 * A token starting with "Bearer " goes as the Authorization header, any other token as
	 * X-AuthToken. With a null token, X-Username and X-Password are sent.
	 */
	public static Invocation.Builder addAuthHeaders(Invocation.Builder builder, String username, String password, String token) {
		// Whenever a token is given, the username and password are left off the request.
		if (token != null) {
			// The token is sent whole, prefix included, as the header value.
			if (token.startsWith("Bearer "))
				return builder.header("Authorization", token);
			return builder.header("X-AuthToken", token);
		}
		return builder.header("X-Username", username).header("X-Password", password);
	}

}
