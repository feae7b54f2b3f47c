/*
 * Bundles what a view call reports. One constructor carries only messages and status; the others
 * also name the view and its next sequence number. excelType and marketId can be set afterwards.
 */
package net.syvara.sdk.model;

import java.util.LinkedList;

import net.syvara.model.generic.ExcelType;
import net.syvara.sdk.StatusCode;

/**
 * Result of a view operation: the view's id and server, the status with its messages and the
 * next sequence number to push with.
 */
public class ViewDescriptor {

	private String viewId;
	private String viewServer;
	private StatusCode statusCode;
	private LinkedList<String> messages;
	private Long nextAvailableSequenceNumber;
	private ExcelType excelType;
	/**
	 * Id given by the market to a published view.
	 */
	private String marketId;

	/**
	 * Leaves viewId, viewServer, the sequence number, excelType and marketId null, so callers must
	 * check them before use.
	 */
	public ViewDescriptor(LinkedList<String> messages, StatusCode statusCode) {
		this.messages = messages;
		this.statusCode = statusCode;
	}

	public ViewDescriptor(String viewId, String viewServer, StatusCode statusCode, String message, Long nextAvailableSequenceNumber) {
		this.viewId = viewId;
		this.viewServer = viewServer;
		this.statusCode = statusCode;
		// Wraps the single message in a new list; a null message still gives one null element, so
		// this list is never empty.
		this.messages = new LinkedList<String>();
		this.messages.add(message);
		this.nextAvailableSequenceNumber = nextAvailableSequenceNumber;
	}

	/**
	 * Runs the five-argument constructor first, then records excelType.
	 */
	public ViewDescriptor(String viewId, String viewServer, StatusCode statusCode, String message, Long nextAvailableSequenceNumber, ExcelType excelType) {
		this(viewId, viewServer, statusCode, message, nextAvailableSequenceNumber);
		this.excelType = excelType;
	}

	public String getViewId() {
		return viewId;
	}

	public String getViewServer() {
		return viewServer;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public LinkedList<String> getMessages() {
		return messages;
	}

	public Long getNextAvailableSequenceNumber() {
		return nextAvailableSequenceNumber;
	}

	public ExcelType getExcelType() {
		return excelType;
	}

	public void setExcelType(ExcelType excelType) {
		this.excelType = excelType;
	}

	public String getMarketId() {
		return marketId;
	}

	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}
}
