/*
 * Both fields start null and are filled through the setters; the size list shows getQuality as a
 * row's text, and getUrl is the address to save.
 */
package com.elroNo.instagramdownloader.Model;

/** One size of an image post: its URL and its quality label, width "x" height. */
public class My_Model {
    private String url;
    private String quality;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }
}
