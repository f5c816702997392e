package com.zendanor.epub.nav.vo.advancetoc;

/** The navMap of an advanced TOC; its points go straight into the book's tables. */
public class AdvNavMap {
}
