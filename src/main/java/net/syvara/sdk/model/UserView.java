/*
 * Holds one listed view with ten fields, all set by the constructor and with no setters, so a
 * UserView never changes after it is built.
 */
package net.syvara.sdk.model;

import java.util.LinkedList;

/**
 * A view as listed to its owner or recipients.
 */
public class UserView {

	/**
	 * view_id and view_server are needed together to name a view; the id alone is not passed on as
	 * a key.
	 */
	private String view_id;
	private String view_server;
	private String owner_mail;
	private String description;
	/**
	 * The constructor keeps the given list itself, so getListRecipient returns that same list.
	 */
	private LinkedList<String> listRecipient;
	/**
	 * Kept as a plain String; nothing here checks it against the ExcelType constants.
	 */
	private String excelType;
	private boolean is_form;
	private boolean is_table;
	private boolean encrypted;
	/**
	 * Creation time as sent by the orchestrator.
	 */
	private long creation;

	public UserView(String view_id, String view_server, String owner_mail, String description, LinkedList<String> listRecipient,
			String excelType, boolean is_form, boolean is_table, boolean encrypted, long creation) {
		this.view_id = view_id;
		this.view_server = view_server;
		this.owner_mail = owner_mail;
		this.description = description;
		this.listRecipient = listRecipient;
		this.excelType = excelType;
		this.is_form = is_form;
		this.is_table = is_table;
		this.encrypted = encrypted;
		this.creation = creation;
	}

	public String getView_id() {
		return view_id;
	}

	public String getView_server() {
		return view_server;
	}

	public String getOwner_mail() {
		return owner_mail;
	}

	public String getDescription() {
		return description;
	}

	public LinkedList<String> getListRecipient() {
		return listRecipient;
	}

	public String getExcelType() {
		return excelType;
	}

	/**
	 * Accessor names follow the underscored field names, e.g. isIs_form for is_form.
	 */
	public boolean isIs_form() {
		return is_form;
	}

	public boolean isIs_table() {
		return is_table;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public long getCreation() {
		return creation;
	}
}
