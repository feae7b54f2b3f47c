package net.syvara.model.generic;

/**
 * One view of a co-edit sharing; its ViewSharing names the view by view_id and view_server.
 */
public class ViewSharingObj {

    private ViewSharing viewSharing;

    /**
     * Used by Gson; viewSharing stays null when the JSON lacks the key.
     */
    public ViewSharingObj() {
    }

    public ViewSharingObj(ViewSharing viewSharing) {
        this.viewSharing = viewSharing;
    }

    public ViewSharing getViewSharing() {
        return viewSharing;
    }

}
