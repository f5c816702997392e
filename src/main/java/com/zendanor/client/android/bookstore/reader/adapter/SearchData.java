package com.zendanor.client.android.bookstore.reader.adapter;

import com.zendanor.epub.vo.Itemref;

/** One result of a search in the book: a chapter and how often the keyword occurs in it. */
public class SearchData {

	private String chapterId;
	private String chapterName;
	private Itemref ref;
	private int count;

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public Itemref getRef() {
		return ref;
	}

	public void setRef(Itemref ref) {
		this.ref = ref;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
