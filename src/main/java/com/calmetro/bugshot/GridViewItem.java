/*
 * Plain record for one grid entry: id, url, thumbnail URI, caption text and a timestamp in
 * seconds, all read by GridAdapter.
 */
package com.calmetro.bugshot;

public class GridViewItem {
    public String id;
    public String url;
    public String thumb;
    public String text;
    public int timestamp;

    public GridViewItem() {
    }

    public GridViewItem(String id, String url, String thumb, String text, int timestamp) {
        this.id = id;
        this.url = url;
        this.thumb = thumb;
        this.text = text;
        this.timestamp = timestamp;

    }
}
