package com.calmetro.bugshot;

/**
 * One voice note: the id of its button, the recorded file ("" until recorded), whether it is
 * playing, its length in seconds and where its button was dropped.
 */
public class Audio {
    private int id;
    /**
     * Starts as "", not null, so a length or equals check on a fresh note needs no null test;
     * setUri may still store null.
     */
    public String uri = "";
    public boolean isPlay = false;
    private int duration;
    private int x;
    private int y;

    public Audio(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
