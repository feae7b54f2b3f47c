package net.syvara.sdk.orchestrator.model;

import java.util.LinkedList;
import java.util.List;

/**
 * What a batch call on the orchestrator did: one entry per item done and per item refused, read
 * with Gson. Both lists start empty, so a response never filled still reports no items.
 */
public class GenericResponse {

	private List<String> completedList = new LinkedList<String>();

	private List<String> failedList = new LinkedList<String>();

	public GenericResponse() {
	}

	/**
	 * Returns the live list, so a caller adding to it changes this response.
	 */
	public List<String> getCompletedList() {
		return completedList;
	}

	/**
	 * Passing null replaces the empty default, after which the getter returns null.
	 */
	public void setCompletedList(List<String> completedList) {
		this.completedList = completedList;
	}

	public List<String> getFailedList() {
		return failedList;
	}

	public void setFailedList(List<String> failedList) {
		this.failedList = failedList;
	}
}
