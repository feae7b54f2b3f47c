/*
 * Enumerates the SDK's result statuses, each carrying an HTTP-style integer code. A static block
 * indexes the constants by code for lookup, while their text descriptions live in a second map
 * that getMap builds on its first call.
 */
package net.syvara.sdk;

import java.util.HashMap;
import java.util.Map;

public enum StatusCode {
	OK(200), FOUND(302), NOT_OK(400), AUTHORIZATION_ERROR(401), WRONG_NEXT_NUMBER(403), NOT_FOUND(404), SC_CONFLICT(409), FAILED_DECRYPT_DATA(500), ERROR_RETRIEVE_DATA(501), PARTIAL_FAILURE(
			501), GENERIC_ERROR(600), PUSH_DATA_ERROR(601), SEND_EVENT_ERROR(602);
	private int value;
	private static Map<Integer, StatusCode> map = new HashMap<>();
	/**
	 * Null until getMap or init runs; init replaces it with a freshly built map each time it is
	 * called.
	 */
	private static Map<StatusCode, String> mapDescription;

	private StatusCode(int init) {
		this.value = init;
	}

	static {
		for (StatusCode t : StatusCode.values()) {
			map.put(t.getValue(), t);
		}
	}

	public int getValue() {
		return value;
	}

	public static Map<StatusCode, String> getMap() {
		// The live map is returned, not a copy, so a change made by one caller is seen by every
		// later caller.
		if(mapDescription == null) {
		init();
		}
		return mapDescription;
	}
	
	public static void init() {
		mapDescription = new HashMap<StatusCode, String>();
		mapDescription.put(OK, "success");
		mapDescription.put(FOUND, "found. ");
		mapDescription.put(NOT_OK, "operation failed. ");
		mapDescription.put(AUTHORIZATION_ERROR, "authorization error. ");
		mapDescription.put(WRONG_NEXT_NUMBER, "wrong next number. ");
		mapDescription.put(NOT_FOUND, "not found. ");
		mapDescription.put(SC_CONFLICT, "conflict, locked by: ");
		mapDescription.put(FAILED_DECRYPT_DATA, "failed decrypt data. ");
		mapDescription.put(ERROR_RETRIEVE_DATA, "error in retrieve data. ");
		mapDescription.put(PARTIAL_FAILURE, "partial failure. ");
		mapDescription.put(GENERIC_ERROR, "generic error. ");
		mapDescription.put(PUSH_DATA_ERROR, "push data error. ");
		mapDescription.put(SEND_EVENT_ERROR, "send event error. ");
	}

	public static StatusCode lookup(int val) {
		// Returns null for any code not declared above, e.g. 502.
		return map.get(val);
	}

}
