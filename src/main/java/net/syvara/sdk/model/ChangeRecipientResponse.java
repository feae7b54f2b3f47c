package net.syvara.sdk.model;

/**
 * Error body of the orchestrator's addUsers and removeUserPermissions calls.
 */
public class ChangeRecipientResponse {
	/**
	 * Holds only the failures; null when the body has no failedList.
	 */
	public FailedRecipient[] failedList;

	/**
	 * A recipient that could not be changed, with the reason.
	 */
	public static class FailedRecipient {
		public String message;
	}
}
