package net.syvara.sdk.orchestrator.model;

import com.google.gson.Gson;

/**
 * Names a view by id and view server; the orchestrator's getView also fills its metadata JSON.
 */
public class ViewObj {

	/**
	 * Gson reads and writes fields directly, whatever their access, so the JSON keys are id,
	 * viewServer and metadata.
	 */
	public String id;

	public String viewServer;

	/**
	 * The view's metadata as a JSON string; null unless the orchestrator sent it.
	 */
	private String metadata;

	/**
	 * Leaves metadata null, which Gson then omits from the JSON.
	 */
	public ViewObj(String id, String viewServer) {
		this.id = id;
		this.viewServer = viewServer;
	}

	public ViewObj(String id, String viewServer, String metadata) {
		this.id = id;
		this.viewServer = viewServer;
		this.metadata = metadata;
	}

	public String getMetadata() {
		return metadata;
	}

	/**
	 * The JSON of the object, so the toString of a list of them is a JSON array.
	 */
	@Override
	public String toString() {
		return (new Gson()).toJson(this);
	}
}
