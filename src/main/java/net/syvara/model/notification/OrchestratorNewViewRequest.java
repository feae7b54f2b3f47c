/*
 * Carries everything needed to create a view: its ids, owner, description, per-user permissions,
 * sharing record, flags, metadata and timestamp. Client type, state and category are stored as raw
 * integer codes and turned into ClientType, ViewState and ViewCategory values only when their
 * getters are called. The setters take plain ints, so any integer is accepted and kept, and
 * toString emits those raw numbers.
 */
package net.syvara.model.notification;

import com.google.gson.Gson;

import java.sql.Timestamp;
import java.util.List;

import net.syvara.model.db.ClientType;
import net.syvara.model.db.ViewCategory;
import net.syvara.model.db.ViewState;
import net.syvara.model.generic.UserPermissionWs;
import net.syvara.model.generic.ViewSharing;

public class OrchestratorNewViewRequest {

    private String id;
    private String description;
    private String owner;
    /**
     * Each entry pairs a user's mail with a permission code.
     */
    private List<UserPermissionWs> usersPermission;
    private String viewServer;
    private Boolean fromAddin;
    /**
     * Raw client type code; getClientType converts it through ClientType.lookup on every call.
     */
    private int clientType;
    private String metadata;
    private String localId;
    private Boolean encrypted;
    /**
     * Raw state code, read back as a ViewState through ViewState.lookup.
     */
    private int state;
    /**
     * Raw category code, read back as a ViewCategory through ViewCategory.lookup.
     */
    private int category;
    private ViewSharing viewSharing;
    private Boolean tagged;
    private Timestamp ts;

    /**
     * The parameters list owner before description while the fields list description first; both
     * are strings, so swapped arguments compile unnoticed.
     */
    public OrchestratorNewViewRequest(String id, String owner, String description, List<UserPermissionWs> usersPermission, 
                                      String viewServer, Boolean fromAddin, int clientType, String metadata, String localId, 
                                      Boolean encrypted, int state, int category, ViewSharing viewSharing, Boolean tagged, Timestamp ts) {
        this.id = null;
        this.description = null;
        this.owner = null;
        this.viewServer = null;
        this.setId(id);
        this.setOwner(owner);
        this.setDescription(description);
        this.setUsersPermission(usersPermission);
        this.setViewServer(viewServer);
        this.setFromAddin(fromAddin);
        // Assigned directly, which has the same effect as setClientType since that setter only
        // stores the value.
        this.clientType = clientType;
        this.setMetadata(metadata);
        this.setLocalId(localId);
        this.setEncrypted(encrypted);
        this.setState(state);
        this.setCategory(category);
        this.setViewSharing(viewSharing);
        this.setTagged(tagged);
        this.setTs(ts);
    }
    
    public ViewSharing getViewSharing() {
        return viewSharing;
    }

    public void setViewSharing(ViewSharing viewSharing) {
        this.viewSharing = viewSharing;
    }

    public List<UserPermissionWs> getUsersPermission() {
        // Returns the stored list itself, so a caller who changes it changes this request.
        return usersPermission;
    }

    public void setUsersPermission(List<UserPermissionWs> usersPermission) {
        this.usersPermission = usersPermission;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwner() {
        return this.owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getViewServer() {
        return viewServer;
    }

    public void setViewServer(String viewServer) {
        this.viewServer = viewServer;
    }

    public Boolean getFromAddin() {
        return this.fromAddin;
    }

    public void setFromAddin(Boolean fromAddin) {
        this.fromAddin = fromAddin;
    }

    public ClientType getClientType() {
        // Any int stored by setClientType reaches this getter, which returns whatever
        // ClientType.lookup gives for that code.
        return ClientType.lookup(this.clientType);
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public String getMetadata() {
        return this.metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getLocalId() {
        return this.localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public Boolean getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(Boolean encrypted) {
        this.encrypted = encrypted;
    }

    public ViewState getState() {
        // The enum is rebuilt from the int on each call, so the stored code is what toString and
        // the fields hold.
        return ViewState.lookup(this.state);
    }

    public void setState(int state) {
        this.state = state;
    }

    public ViewCategory getCategory() {
        return ViewCategory.lookup(category);
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public Timestamp getTs() {
        return ts;
    }

    public Boolean getTagged() {
        return tagged;
    }

    public void setTagged(Boolean tagged) {
        this.tagged = tagged;
    }

    public void setTs(Timestamp ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        // Gson writes the int codes as numbers and the permissions list and sharing record as
        // nested JSON, leaving out null fields.
        return (new Gson()).toJson(this);
    }
}
