package net.syvara.sdk.orchestrator.model;

import com.google.gson.Gson;

/**
 * The metadata a view is created with, sent as a JSON string. Fields are public and snake_case
 * (excelType aside), so Gson uses these names as JSON keys.
 */
public class Metadata {
	/**
	 * These primitives are always written by Gson, as false or 0 when unset, since they cannot be
	 * null.
	 */
	public boolean is_table;
	public boolean has_headers;
	public int rows;
	public int cols;
	/**
	 * Whether an Excel template path was given.
	 */
	public boolean template;
	/**
	 * Whether the data bytes were produced, false when encrypting them failed.
	 */
	public boolean data;
	/**
	 * The ExcelType name, e.g. "COEDIT".
	 */
	public String excelType;
	/**
	 * For a COEDIT view, the id and view server of the one view that view lists show for the
	 * co-edit; null until the server fills them.
	 */
	public String coedit_id;
	public String coedit_viewserver;

	public Metadata(boolean isTable, boolean hasHeaders, int rows, int cols, boolean template, boolean data,
			String excelType, String coedit_id, String coedit_viewserver) {
		this.is_table = isTable;
		this.has_headers = hasHeaders;
		this.rows = rows;
		this.cols = cols;
		this.template = template;
		this.data = data;
		this.excelType = excelType;
		this.coedit_id = coedit_id;
		this.coedit_viewserver = coedit_viewserver;
	}

	public String getExcelType() {
		return excelType;
	}

	@Override
	public String toString() {
		// A Gson with default settings leaves null fields out, so an unfilled coedit_id or
		// coedit_viewserver is absent from the JSON rather than written as null.
		return (new Gson()).toJson(this);
	}
}
