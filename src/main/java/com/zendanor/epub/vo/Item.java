package com.zendanor.epub.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * One &lt;item&gt; of the OPF manifest, with the media-overlay (SMIL) clips parsed for it.
 */
public class Item {

	private String id;
	private String href;
	private String mediaType;
	private String properties;
	private String mediaOverlay;
	private List<SmilPar> smilPars = new ArrayList<SmilPar>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** Path relative to the OPF folder, e.g. "chapter1.xhtml". */
	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	/** EPUB 3 properties, e.g. "nav" or "cover-image"; null when absent. */
	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	/** Id of the SMIL item that narrates this page; null when there is none. */
	public String getMediaOverlay() {
		return mediaOverlay;
	}

	public void setMediaOverlay(String mediaOverlay) {
		this.mediaOverlay = mediaOverlay;
	}

	/** The &lt;par&gt; clips of this page's media overlay, in document order. */
	public List<SmilPar> getSmilPars() {
		return smilPars;
	}

	public void addSmilPar(SmilPar par) {
		smilPars.add(par);
	}

	/**
	 * One &lt;par&gt; of a SMIL media overlay: a text fragment and the audio clip that reads it.
	 */
	public static class SmilPar {

		private String textSrc;
		private String audioSrc;
		private String clipBegin;
		private String clipEnd;

		/** The text fragment as written in the SMIL file, e.g. "chapter1.xhtml#p1". */
		public String getTextSrc() {
			return textSrc;
		}

		public void setTextSrc(String textSrc) {
			this.textSrc = textSrc;
		}

		/** Absolute path of the audio file. */
		public String getAudioSrc() {
			return audioSrc;
		}

		public void setAudioSrc(String audioSrc) {
			this.audioSrc = audioSrc;
		}

		/** SMIL clock value, e.g. "0:00:01.200" or "1.2s". */
		public String getClipBegin() {
			return clipBegin;
		}

		public void setClipBegin(String clipBegin) {
			this.clipBegin = clipBegin;
		}

		public String getClipEnd() {
			return clipEnd;
		}

		public void setClipEnd(String clipEnd) {
			this.clipEnd = clipEnd;
		}
	}
}
