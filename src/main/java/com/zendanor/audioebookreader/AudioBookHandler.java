package com.zendanor.audioebookreader;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the decrypted metadata of an audiobook and inserts one AudioMetaData row per track:
 * <pre>
 * &lt;audiobook&gt;
 *   &lt;track title="Chapter 1" file="audio/01.mp3" duration="0:01"/&gt;
 * &lt;/audiobook&gt;
 * </pre>
 * file is relative to the book folder. Tracks are numbered in document order from 0 (orderNumber,
 * which the player also uses as a list index) and get audioId orderNumber + 1.
 */
public class AudioBookHandler extends DefaultHandler {

    private final SQLiteDatabase db;
    private final int bookId;
    private int orderNumber = 0;

    public AudioBookHandler(SQLiteDatabase db, int bookId) {
        this.db = db;
        this.bookId = bookId;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (!"track".equals(qName) && !"track".equals(localName)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("bookId", bookId);
        values.put("orderNumber", orderNumber);
        values.put("title", attributes.getValue("title"));
        values.put("filePath", attributes.getValue("file"));
        values.put("duration", attributes.getValue("duration"));
        values.put("progress", 0);
        values.put("audioId", orderNumber + 1);
        values.put("currentDuration", 0);
        db.insert("AudioMetaData", null, values);
        orderNumber++;
    }
}
