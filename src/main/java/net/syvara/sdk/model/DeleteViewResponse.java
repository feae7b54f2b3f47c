package net.syvara.sdk.model;

import net.syvara.sdk.orchestrator.model.ViewObj;

/**
 * Body of the orchestrator's deleteViews call: the views deleted and those that were not.
 */
public class DeleteViewResponse {
	/**
	 * Either array is null when the body omits it, so check both.
	 */
	public ViewObj[] completedList;
	public FailedView[] failedList;

	/**
	 * A view that could not be deleted: the reason and the view asked for.
	 */
	public static class FailedView {
		public String message;
		public ViewObj request;
	}
}
