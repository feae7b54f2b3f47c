package net.syvara.model.generic;

import java.util.List;

/**
 * A co-edit sharing with the views in it, one ViewSharingObj each; read with Gson.
 */
public class SharingObj {

    private List<ViewSharingObj> sharingViewsObj;

    /**
     * Used by Gson; the list stays null when the JSON has no sharingViewsObj key.
     */
    public SharingObj() {
    }

    public SharingObj(List<ViewSharingObj> sharingViewsObj) {
        this.sharingViewsObj = sharingViewsObj;
    }

    public List<ViewSharingObj> getSharingViewsObj() {
        return sharingViewsObj;
    }

}
