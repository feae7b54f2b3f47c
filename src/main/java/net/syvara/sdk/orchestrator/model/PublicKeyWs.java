package net.syvara.sdk.orchestrator.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.logging.log4j.LogManager;

/** A user's public key as the orchestrator's keyMgmt endpoints send and store it */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PublicKeyWs {

	/**
	 * The class annotation makes Jackson skip JSON properties that match no creator parameter, and
	 * a property that is absent arrives as null.
	 */
	private String id;

	private String userId;

	private String mail;

	private String algorithm;

	private String creationTime;

	/**
	 * The RSA public key in XML form; null or empty for a user who has none.
	 */
	private String key;

	/**
	 * Constructor used by jackson when deserialize this class. A key sent to setKey needs only
	 * the key: the orchestrator takes the user from the request's credentials.
	 */
	public PublicKeyWs(@JsonProperty("id") String id, @JsonProperty("userId") String userId,
			@JsonProperty("mail") String mail, @JsonProperty("algorithm") String algorithm,
			@JsonProperty("creationTime") String creationTime, @JsonProperty("key") String key) {
		this.id = id;
		this.userId = userId;
		this.mail = mail;
		this.algorithm = algorithm;
		this.creationTime = creationTime;
		this.key = key;
	}

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getMail() {
		return mail;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public String getCreationTime() {
		return creationTime;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		// Logs the error and returns null when Jackson cannot write the object.
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			// Written through the getters, so the keys match the creator's property names and the
			// JSON reads back into this class. Null fields, such as a missing key, are written as
			// JSON null.
			return objectMapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			// The logger name "" is Log4j's root logger name, so this goes to the root
			// configuration.
			LogManager.getLogger("").error(e);
			return null;
		}
	}
}
