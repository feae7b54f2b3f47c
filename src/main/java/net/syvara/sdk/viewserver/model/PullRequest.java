package net.syvara.sdk.viewserver.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * Asks a view server for a view's files from a sequence number on, plus the optional files named;
 * sent as its Jackson JSON.
 */
public class PullRequest {

    /**
     * Jackson names each JSON property after the getter, so renaming a getter renames the field
     * sent.
     */
    private String id = null;

    private String viewServer = null;

    /**
     * The sequence number the pull starts from; left null, Jackson's default inclusion writes it
     * as JSON null rather than leaving it out.
     */
    private Long clientSeqNum = null;

    /**
     * Names of the optional files wanted, e.g. "template"; null asks for none.
     */
    private List<String> optionalFilenameList = null;

    public PullRequest() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getViewServer() {
        return viewServer;
    }

    public void setViewServer(String viewServer) {
        this.viewServer = viewServer;
    }

    public Long getClientSeqNum() {
        return clientSeqNum;
    }

    public void setClientSeqNum(Long clientSeqNum) {
        this.clientSeqNum = clientSeqNum;
    }

    public List<String> getOptionalFilenameList() {
        return optionalFilenameList;
    }

    public void setOptionalFilenameList(List<String> optionalFilenameList) {
        this.optionalFilenameList = optionalFilenameList;
    }

    /**
     * Returns null instead of throwing when Jackson cannot serialize the object.
     */
    @Override
    public String toString() {
        // A new mapper is built on every call, so each logged request pays its setup cost.
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

}
