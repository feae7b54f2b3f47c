package net.syvara.sdk.model;

import com.google.gson.Gson;

import java.util.LinkedList;

import net.syvara.model.generic.UserPermissionWs;

/**
 * Body of the orchestrator's addUsers and removeUserPermissions calls; excelType is the
 * ExcelType value of the view.
 */
public class ChangeRecipientsRequest {
	public View view;
	public LinkedList<UserPermissionWs> usersPermission;
	/**
	 * Sent as a plain number, so it must be the ExcelType value the orchestrator expects.
	 */
	public int excelType;

	public ChangeRecipientsRequest(View view, LinkedList<UserPermissionWs> usersPermission, int excelType) {
		this.view = view;
		this.usersPermission = usersPermission;
		this.excelType = excelType;
	}

	@Override
	public String toString() {
		// Gson writes the fields under their Java names and leaves null ones out.
		return (new Gson()).toJson(this);
	}
}
