/*
 * Holds one media point of the advanced TOC: its attributes as strings, an optional description
 * and the list of files that belong to it. Files are only ever added, one per setMediaPath call,
 * and the first file supplies the point's thumbnail.
 */
package com.zendanor.epub.nav.vo.advancetoc;

import java.util.ArrayList;

/** A media item of the advanced TOC (image, video or HTML widget), tied to the navPoint it illustrates. */
public class MediaPoint {

	private String id;
	private String type;
	private String mediaType;
	private String mediaSize;
	private String order;
	private String href;
	private String title;
	private String parentNavId;
	private Description description;
	/**
	 * Starts empty and is never replaced, so getMediaPathList returns this same live list every
	 * time.
	 */
	private ArrayList<MediaPath> mediaPathList = new ArrayList<MediaPath>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getMediaSize() {
		return mediaSize;
	}

	public void setMediaSize(String mediaSize) {
		this.mediaSize = mediaSize;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getParentNavId() {
		return parentNavId;
	}

	public void setParentNavId(String parentNavId) {
		this.parentNavId = parentNavId;
	}

	public Description getDescription() {
		return description;
	}

	public void setDescription(Description description) {
		this.description = description;
	}

	/** Adds a file to the media point. */
	public void setMediaPath(MediaPath mediaPath) {
		// Appends rather than replaces: two calls leave two entries, in the order of the calls.
		mediaPathList.add(mediaPath);
	}

	public ArrayList<MediaPath> getMediaPathList() {
		return mediaPathList;
	}

	public String getMediaDecription() {
		// Null when no description object was set.
		return description == null ? null : description.getDesc();
	}

	/** The thumbnail of the media point's first file. */
	public String getThumbnailSrc() {
		// Null when no file was added; otherwise the first file's thumbnail, which may itself be
		// null.
		return mediaPathList.isEmpty() ? null : mediaPathList.get(0).getMediaThumbSrc();
	}
}
