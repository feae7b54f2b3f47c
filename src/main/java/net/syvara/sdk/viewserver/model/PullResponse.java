package net.syvara.sdk.viewserver.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import net.syvara.model.view_server.FileBlob;
import net.syvara.sdk.StatusCode;

/**
 * A view server's answer to a pull: the view's files, the optional files asked for and the
 * sequence number. Unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PullResponse {

    private String viewId = null;

    /**
     * Both lists are kept as the same objects Jackson or the caller passed; changing them later
     * changes this response.
     */
    private List<FileBlob> fileList = null;

    private List<FileBlob> optionalFileList = null;

    /**
     * Null when the answer has no seqNum, since Jackson passes null for a missing constructor
     * property.
     */
    private Long seqNum = null;

    /**
     * Starts at 0, like PushResponse's, until a status is set.
     */
    private Integer statusCode = 0;

    private String message = null;

    /**
     * Jackson uses this constructor; statusCode and message are written through the setters.
     */
    public PullResponse(@JsonProperty("viewId") String viewId, @JsonProperty("fileList") List<FileBlob> fileList,
            @JsonProperty("optionalFileList") List<FileBlob> optionalFileList, @JsonProperty("seqNum") Long seqNum) {
        this.viewId = viewId;
        this.fileList = fileList;
        this.optionalFileList = optionalFileList;
        this.seqNum = seqNum;
    }

    public String getViewId() {
        return viewId;
    }

    public List<FileBlob> getFileList() {
        return fileList;
    }

    public List<FileBlob> getOptionalFileList() {
        return optionalFileList;
    }

    public Long getSeqNum() {
        return seqNum;
    }

    /**
     * toString writes statusCode and message through these getters, though the constructor never
     * reads them.
     */
    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Stores the code's numeric value; hidden from Jackson, so JSON sets only statusCode.
     */
    @JsonIgnore
    public void setStatusCodeEnum(StatusCode statusCode) {
        // A null enum throws NullPointerException here, while setStatusCode accepts null.
        this.statusCode = statusCode.getValue();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns null instead of throwing when serialization fails.
     */
    @Override
    public String toString() {
        // Built anew per call, like PullRequest's, so logging it repeatedly is not free.
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
