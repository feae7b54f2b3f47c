/*
 * Carries the changes for an existing view, named by its id and server: encryption and tag flags,
 * a timestamp, a local id, the next free sequence number and metadata. Every field is a boxed or
 * reference type, so each may be null. The constructor is the only place all eight are set
 * together, and toString renders them as JSON.
 */
package net.syvara.model.notification;

import com.google.gson.Gson;

import java.sql.Timestamp;

public class OrchestratorUpdateRequest {

    /**
     * Package-private fields can be reached directly by other classes in this package, bypassing
     * the setters.
     */
    String viewId;
    String viewServer;
    Boolean encrypted;
    Timestamp ts;
    Boolean tagged;
    String localId;
    /**
     * A null here throws a NullPointerException if a caller unboxes it into a long.
     */
    Long nextSeqNumAvailable;
    String metadata;

    /**
     * Order matters: encrypted is third, tagged fifth and nextSeqNumAvailable seventh, and the two
     * Booleans can be swapped without a compile error.
     */
    public OrchestratorUpdateRequest(String viewId, String viewServer, Boolean encrypted, Timestamp ts, Boolean tagged, String localId, Long nextSeqNumAvailable, String metadata) {
        this.viewId = viewId;
        this.viewServer = viewServer;
        this.encrypted = encrypted;
        this.ts = ts;
        this.tagged = tagged;
        this.localId = localId;
        this.nextSeqNumAvailable = nextSeqNumAvailable;
        this.metadata = metadata;
    }

    public String getViewId() {
        return this.viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getViewServer() {
        return this.viewServer;
    }

    public void setViewServer(String viewServer) {
        this.viewServer = viewServer;
    }

    public Boolean getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(Boolean encrypted) {
        this.encrypted = encrypted;
    }

    public Timestamp getTs() {
        return ts;
    }

    public void setTs(Timestamp ts) {
        this.ts = ts;
    }

    public Boolean getTagged() {
        return tagged;
    }

    public void setTagged(Boolean tagged) {
        this.tagged = tagged;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public Long getNextSeqNumAvailable() {
        return nextSeqNumAvailable;
    }

    public void setNextSeqNumAvailable(Long nextSeqNumAvailable) {
        this.nextSeqNumAvailable = nextSeqNumAvailable;
    }

    public String getMetadata() {
        return this.metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    @Override
    public String toString() {
        // Gson's default settings omit null fields, so an update with only some values set gives a
        // JSON object holding just those keys.
        return (new Gson()).toJson(this);
    }
}
