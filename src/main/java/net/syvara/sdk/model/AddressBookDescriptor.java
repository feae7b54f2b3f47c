package net.syvara.sdk.model;

import java.util.List;

import net.syvara.sdk.StatusCode;

/**
 * The caller's contacts with the status of the call; the list is null on failure.
 */
public class AddressBookDescriptor {

	private List<String> contactList;
	private StatusCode statusCode;

	/**
	 * Read the status before the list, which is null when the call failed.
	 */
	public AddressBookDescriptor(List<String> contactList, StatusCode statusCode) {
		this.contactList = contactList;
		this.statusCode = statusCode;
	}

	public List<String> getContactList() {
		return contactList;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}
}
