/*
 * Groups two new-view requests, one held as the form and one as the view, so they travel together.
 * toString nests both requests in a single JSON object.
 */
package net.syvara.model.notification;

import com.google.gson.Gson;

public class Form2View {
    
    private OrchestratorNewViewRequest form;
    private OrchestratorNewViewRequest view;

    /**
     * Both references are stored as given, so later changes made through the caller's requests
     * show through here.
     */
    public Form2View(OrchestratorNewViewRequest form, OrchestratorNewViewRequest view) {
        this.form = form;
        this.view = view;
    }
    
    public OrchestratorNewViewRequest getForm() {
        return form;
    }

    public void setForm(OrchestratorNewViewRequest form) {
        this.form = form;
    }

    public OrchestratorNewViewRequest getView() {
        return view;
    }

    public void setView(OrchestratorNewViewRequest view) {
        this.view = view;
    }
    
    @Override
    public String toString() {
        // Each request is written as a nested object under the keys "form" and "view".
        return (new Gson()).toJson(this);
    }
}
