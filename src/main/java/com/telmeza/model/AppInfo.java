package com.telmeza.model;

/**
 * One tile of the app list: an icon (a drawable resource id, not a row id), a title and the
 * package name its store page is opened with.
 */
public class AppInfo {

    /**
     * A drawable resource id, used as the tile icon.
     */
    private int itemId;
    private String title;
    /**
     * A package name, not a full link.
     */
    private String link;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
