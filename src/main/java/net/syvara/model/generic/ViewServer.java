/*
 * Pairs a view server's public hostname with its internal hostname as a plain data holder. Unknown
 * JSON properties are ignored when Jackson reads it, and toString writes both fields as JSON
 * through Gson.
 */
package net.syvara.model.generic;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.Gson;

/**
 * Extra properties in incoming JSON are skipped instead of failing the whole read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ViewServer {

    private String hostname;
	private String internalHostname;

    /**
     * Gives Jackson a no-argument constructor to create the object before it fills the fields.
     */
    public ViewServer() {
        this.hostname = null;
		this.internalHostname = null;
    }

	public ViewServer(String hostname, String internalHostname) {
        this.hostname = hostname;
		this.internalHostname = internalHostname;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

	public String getInternalHostname() {
        return internalHostname;
    }

	public void setInternalHostname(String internalHostname) {
        this.internalHostname = internalHostname;
    }

    @Override
    public String toString() {
        return (new Gson()).toJson(this);
    }

}
