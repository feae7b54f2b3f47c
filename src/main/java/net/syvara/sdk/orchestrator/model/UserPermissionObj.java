package net.syvara.sdk.orchestrator.model;

import net.syvara.model.generic.UserPermissionWs;

/**
 * One entry of a listed view's usersPermissionObj: a user's mail and permission; read with Gson.
 */
public class UserPermissionObj {

	/**
	 * Gson fills this only from a key named userPermission; otherwise it stays null.
	 */
	public UserPermissionWs userPermission;

	public UserPermissionObj(UserPermissionWs userPermission) {
		this.userPermission = userPermission;
	}
}
