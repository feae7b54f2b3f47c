/*
 * Holds a view identifier together with optional authentication and authorization results, a
 * status code, a message, the next available sequence number, a view server and a last-refresh
 * string. Jackson creates it through the three-argument constructor and fills the remaining fields
 * through their setters, ignoring keys it does not recognize. Code can also start from the
 * viewId-only constructor and set the rest afterwards. The status can be set as a raw Integer or
 * from a StatusCode enum, and both routes write the same field.
 */
package net.syvara.model.view_server;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.syvara.model.authentication.AuthenticationResponse;
import net.syvara.model.authorization.AuthorizationResponse;
import net.syvara.sdk.StatusCode;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushResponse {

	private AuthenticationResponse authenticationResponse = null;

	private AuthorizationResponse authorizationResponse = null;

	private String viewId = null;

	private Long nextSeqNumAvailable = null;

	/**
	 * Starts at 0 rather than null, so a response whose status is never set still reports 0.
	 */
	private Integer statusCode = 0;

	private String message = null;
	
	private String viewServer = null;
	
	private String lastRefresh = null;

	public PushResponse(@JsonProperty("authenticationResponse") AuthenticationResponse authenticationResponse,
			@JsonProperty("authorizationResponse") AuthorizationResponse authorizationResponse,
			@JsonProperty("viewId") String viewId) {
		this.authenticationResponse = authenticationResponse;
		this.authorizationResponse = authorizationResponse;
		setViewId(viewId);
	}

	/**
	 * Leaves the authentication and authorization responses null; only viewId is set.
	 */
	public PushResponse(String viewId) {
		setViewId(viewId);
	}

	public String getViewId() {
		return viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public Long getNextSeqNumAvailable() {
		return nextSeqNumAvailable;
	}

	public void setNextSeqNumAvailable(Long nextSeqNumAvailable) {
		this.nextSeqNumAvailable = nextSeqNumAvailable;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Stores the code's numeric value; hidden from Jackson, so JSON sets only statusCode.
	 */
	@JsonIgnore
	public void setStatusCodeEnum(StatusCode statusCode) {
		this.statusCode = statusCode.getValue();
	}

	public AuthenticationResponse getAuthenticationResponse() {
		return authenticationResponse;
	}

	public void setAuthenticationResponse(AuthenticationResponse authenticationResponse) {
		this.authenticationResponse = authenticationResponse;
	}

	public AuthorizationResponse getAuthorizationResponse() {
		return authorizationResponse;
	}

	public void setAuthorizationResponse(AuthorizationResponse authorizationResponse) {
		this.authorizationResponse = authorizationResponse;
	}

	/**
	 * @return the viewServer
	 */
	public String getViewServer() {
		return viewServer;
	}

	/**
	 * @param viewServer the viewServer to set
	 */
	public void setViewServer(String viewServer) {
		this.viewServer = viewServer;
	}

	/**
	 * @return the lastRefresh
	 */
	public String getLastRefresh() {
		return lastRefresh;
	}

	/**
	 * @param lastRefresh the lastRefresh to set
	 */
	public void setLastRefresh(String lastRefresh) {
		this.lastRefresh = lastRefresh;
	}

	/**
	 * Jackson writes every getter, so fields that were never set show up as JSON null and
	 * statusCode shows as 0; a serialization failure returns null.
	 */
	@Override
	public String toString() {
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			return null;
		}
	}
}
