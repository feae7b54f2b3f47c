package net.syvara.model.view_server;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One file of a view with its sequence number; Jackson writes data as a base64 string and binds
 * the file through the annotated constructor.
 */
public class FileBlob {

	/**
	 * Null for the view's data; optional files are told apart by name, e.g. "template".
	 */
	private String filename = null;

	/**
	 * Sdk stamps every blob of one push with the same number, starting at 1 for a new view.
	 */
	private Long seqNum = null;

	private byte[] data = null;

	/**
	 * Sdk sends the table data as FULL and the template as OPTIONAL.
	 */
	private FileType type = null;

	public FileBlob(@JsonProperty("filename") String filename, @JsonProperty("seqNum") Long seqNum,
			@JsonProperty("data") byte[] data, @JsonProperty("type") FileType type) {
		this.filename = filename;
		this.seqNum = seqNum;
		this.data = data;
		this.type = type;
	}

	public String getFilename() {
		return filename;
	}

	public Long getSeqNum() {
		return seqNum;
	}

	public byte[] getData() {
		return data;
	}

	public FileType getType() {
		return type;
	}

}
