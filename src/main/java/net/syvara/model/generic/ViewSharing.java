/*
 * Holds five string identifiers that tie a sharing record and its server to a user and to a view
 * and its server. The fields are public and also have accessors, so values can be set either way
 * with no checks, and toString writes them as JSON whose keys are the snake_case field names.
 */
package net.syvara.model.generic;

import com.google.gson.Gson;

public class ViewSharing {
    /**
     * Public fields let callers skip the setters entirely, and nothing here validates or trims any
     * value.
     */
    public String sharing_id;
    public String sharing_view_server;
    public String user_id;
    public String view_id;
    public String view_server;

    public ViewSharing() {
    }

    /**
     * All five parameters are strings in the order sharing id, sharing server, user id, view id,
     * view server, so swapped arguments still compile.
     */
    public ViewSharing(String sharing_id, String sharing_view_server, String user_id, String view_id, String view_server) {
        this.sharing_id = sharing_id;
        this.sharing_view_server = sharing_view_server;
        this.user_id = user_id;
        this.view_id = view_id;
        this.view_server = view_server;
    }

    public String getSharing_id() {
        return sharing_id;
    }

    public void setSharing_id(String sharing_id) {
        this.sharing_id = sharing_id;
    }

    public String getSharing_view_server() {
        return sharing_view_server;
    }

    public void setSharing_view_server(String sharing_view_server) {
        this.sharing_view_server = sharing_view_server;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getView_id() {
        return view_id;
    }

    public void setView_id(String view_id) {
        this.view_id = view_id;
    }

    public String getView_server() {
        return view_server;
    }

    public void setView_server(String view_server) {
        this.view_server = view_server;
    }

    @Override
    public String toString() {
        // Gson reads the fields directly, giving keys such as "sharing_id" and "view_server"; null
        // fields are left out by Gson's default settings.
        return (new Gson()).toJson(this);
    }
}
