/*
 * The fields start null until set; the multi-select dialog labels each box with getType and saves
 * getUrl for every checked child.
 */
package com.elroNo.instagramdownloader.Model;

/** One child of a carousel post: the URL to save, its type ("image" or "video") and, for a video, its display image. */
public class SideCarList {
    private String url;
    private String type;
    private String display;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDisplay(String display) {
        this.display = display;
    }
}
