/*
 * Carries a list of public key entries read from JSON: Jackson builds it through the annotated
 * constructor and skips unknown properties, and toString writes it back out as JSON.
 */
package net.syvara.sdk.orchestrator.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.apache.logging.log4j.LogManager;

/** Class that manages PublicKeysResponse */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PublicKeysResponse {

	/**
	 * Public keys
	 */
	public List<PublicKeyWs> publicKeys;

	/**
	 * Constructor used by jackson when deserialize this class
	 * 
	 * @param publicKeys
	 */
	public PublicKeysResponse(@JsonProperty("publicKeys") List<PublicKeyWs> publicKeys) {
		this.publicKeys = publicKeys;
	}

	/**
	 * Get publicKeys
	 * 
	 * @return
	 */
	public List<PublicKeyWs> getPublicKeys() {
		return publicKeys;
	}

	/**
	 * Set publicKeys
	 * 
	 * @param publicKeys
	 */
	public void setPublicKeys(List<PublicKeyWs> publicKeys) {
		this.publicKeys = publicKeys;
	}

	@Override
	public String toString() {
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			String pkrJson = objectMapper.writeValueAsString(this);
			return pkrJson;
		} catch (JsonProcessingException e) {
			// A serialization failure is logged on the logger with the empty name, and toString
			// then returns null instead of text, so callers must handle null.
			LogManager.getLogger("").error(e);
			return null;
		}
	}
}
