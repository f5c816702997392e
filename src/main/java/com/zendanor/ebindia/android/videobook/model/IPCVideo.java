package com.zendanor.ebindia.android.videobook.model;

/**
 * One video of a video book: its name, the file it plays and its thumbnail image ("" when none).
 */
public class IPCVideo {
    private String name;
    private String src;
    private Thumbnail thumbnail;

    public IPCVideo(String name, String src, String thumbnailSrc) {
        this.name = name;
        this.src = src;
        this.thumbnail = new Thumbnail(thumbnailSrc);
    }

    public String getName() {
        return name;
    }

    public String getSrc() {
        return src;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public static class Thumbnail {
        private String src;

        public Thumbnail(String src) {
            this.src = src;
        }

        public String getSrc() {
            return src;
        }
    }
}
