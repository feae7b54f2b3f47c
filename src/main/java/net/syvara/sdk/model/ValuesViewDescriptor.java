package net.syvara.sdk.model;

import net.syvara.sdk.StatusCode;

/**
 * Cells of a view read from the view server, with the sequence number they were read at.
 */
public class ValuesViewDescriptor {

	private Object[][] values;
	private Long seqNum;
	private StatusCode statusCode;

	public ValuesViewDescriptor(Object[][] values, Long seqNum, StatusCode statusCode) {
		this.values = values;
		this.seqNum = seqNum;
		this.statusCode = statusCode;
	}

	/**
	 * seqNum stays null here, so unboxing getSeqNum without a check throws NullPointerException.
	 */
	public ValuesViewDescriptor(Object[][] values, StatusCode statusCode) {
		this(values, null, statusCode);
	}

	public Object[][] getValues() {
		return values;
	}

	public Long getSeqNum() {
		return seqNum;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}
}
