/*
 * Immutable record of one track, set once in the constructor and read back only through getters;
 * AudioUtils fills it from media store rows.
 */
package com.dalretec.free.data;

public class Song {
    private String title;
    private String singer;
    private int duration; //毫秒
    private String fileUrl;

    public Song(String title, String singer, int duration, String fileUrl) {
        this.title = title;
        this.singer = singer;
        this.duration = duration;
        this.fileUrl = fileUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSinger() {
        return singer;
    }

    public int getDuration() {
        return duration;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
