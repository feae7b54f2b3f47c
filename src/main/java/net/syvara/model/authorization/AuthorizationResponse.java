package net.syvara.model.authorization;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Carried by a PushResponse; the SDK does not read its contents, so Jackson skips every property.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorizationResponse {

	/**
	 * The no-argument constructor lets Jackson build it from any JSON object.
	 */
	public AuthorizationResponse() {
	}

}
