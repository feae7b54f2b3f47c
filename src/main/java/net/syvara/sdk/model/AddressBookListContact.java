package net.syvara.sdk.model;

import java.util.List;

/**
 * Body of the orchestrator's address book: the e-mails of the caller's contacts.
 */
public class AddressBookListContact {
	/**
	 * The field name must match the JSON key, since it is filled by name.
	 */
	public List<String> contactList;
}
