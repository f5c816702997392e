package com.zendanor.epub.nav.vo.advancetoc;

/** A file of a media point: its source and thumbnail, relative to the book's OPF folder. */
public class MediaPath {

	private String mediaId;
	private String mediaSrc;
	private String mediaThumbSrc;
	private MediaPathCaption caption;

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getMediaSrc() {
		return mediaSrc;
	}

	public void setMediaSrc(String mediaSrc) {
		this.mediaSrc = mediaSrc;
	}

	public String getMediaThumbSrc() {
		return mediaThumbSrc;
	}

	public void setMediaThumbSrc(String mediaThumbSrc) {
		this.mediaThumbSrc = mediaThumbSrc;
	}

	public void setCaption(MediaPathCaption caption) {
		this.caption = caption;
	}
}
