package com.zendanor.epub.nav.vo.advancetoc;

/** An advanced TOC document being parsed; its content goes straight into the book's tables. */
public class AdvNCXDocument {
}
