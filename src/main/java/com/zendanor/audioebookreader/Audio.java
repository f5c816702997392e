/*
 * Holds one track of an audiobook: its place in the book, title, file path and duration text as
 * the metadata gives them, and its listening position and bookmark state. Because it is
 * Serializable, it can travel in an Intent or Bundle.
 */
package com.zendanor.audioebookreader;

import java.io.Serializable;

/**
 * One track of an audiobook, as a row of the AudioMetaData table. StorageUtil keeps lists of it
 * as Gson JSON.
 */
public class Audio implements Serializable {

    private int id;
    /**
     * Counted from 0 in document order, as AudioBookHandler numbers the tracks.
     */
    private int orderNumber;
    private String title;
    private String author;
    private String filePath;
    /**
     * Display text such as "0:01", not a number.
     */
    private String duration;
    /**
     * Rows start at 0, as AudioBookHandler inserts them.
     */
    private float progress;
    private long currentDuration;
    private boolean bookmark;
    /**
     * Kept as text, not as a date type.
     */
    private String bookmarkDateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getCurrentDuration() {
        return currentDuration;
    }

    public void setCurrentDuration(long currentDuration) {
        this.currentDuration = currentDuration;
    }

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }

    public String getBookmarkDateTime() {
        return bookmarkDateTime;
    }

    public void setBookmarkDateTime(String bookmarkDateTime) {
        this.bookmarkDateTime = bookmarkDateTime;
    }
}
