/*
 * Names one view by id and server for an import notification, with a JSON form from toString.
 */
package net.syvara.model.notification;

import com.google.gson.Gson;

public class ImportEvent {

    /**
     * Package-private, so other classes in this package can read and write both fields without the
     * accessors.
     */
    String viewId;
    String viewServer;

    public ImportEvent(String viewId, String viewServer) {
        this.viewId = viewId;
        this.viewServer = viewServer;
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
    

    @Override
    public String toString() {
        // Gson writes viewId and viewServer as keys and drops any that are null.
        return (new Gson()).toJson(this);
    }
}
