package net.syvara.sdk.orchestrator.model;

import com.google.gson.Gson;

/**
 * Tells the orchestrator that a view's values were read; sent as its own JSON.
 */
public class RefreshEvent {

	/**
	 * The JSON keys are these field names, viewId and viewServer, and Gson leaves a null one out.
	 */
	private String viewId;
	private String viewServer;

	public RefreshEvent(String viewId, String viewServer) {
		this.viewId = viewId;
		this.viewServer = viewServer;
	}

	public String getViewId() {
		return viewId;
	}

	public String getViewServer() {
		return viewServer;
	}

	@Override
	public String toString() {
		return (new Gson()).toJson(this);
	}
}
