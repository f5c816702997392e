/*
 * A plain holder for one bookmark row, with a getter and setter per field and no checks.
 */
package com.zendanor.client.android.bookstore.reader.provider;

/**
 * One row of the "bookmarks" table.
 */
public class BookmarksModel {

    private long mColoumId;
    private String bookId;
    private String opfId;
    /**
     * The page number and percentage are strings, matching the table's text columns, so callers
     * must parse them to get numbers.
     */
    private String pageno;
    private String percentage;

    public long getmColoumId() {
        return mColoumId;
    }

    public void setmColoumId(long mColoumId) {
        this.mColoumId = mColoumId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getOpfId() {
        return opfId;
    }

    public void setOpfId(String opfId) {
        this.opfId = opfId;
    }

    public String getPageno() {
        return pageno;
    }

    public void setPageno(String pageno) {
        this.pageno = pageno;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
