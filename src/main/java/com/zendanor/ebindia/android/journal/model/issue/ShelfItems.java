package com.zendanor.ebindia.android.journal.model.issue;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The back issues of a journal, passed to BackIssueFragment as a Parcelable argument. The
 * ShelfItems inside are Serializable, so the list is written with writeList.
 */
public class ShelfItems implements Parcelable {

    private List<ShelfItem> issues = new ArrayList<>();

    public ShelfItems() {
    }

    protected ShelfItems(Parcel in) {
        in.readList(issues, ShelfItem.class.getClassLoader());
    }

    public List<ShelfItem> getIssues() {
        return issues;
    }

    public void setIssues(List<ShelfItem> issues) {
        this.issues = issues;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(issues);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShelfItems> CREATOR = new Creator<ShelfItems>() {
        @Override
        public ShelfItems createFromParcel(Parcel in) {
            return new ShelfItems(in);
        }

        @Override
        public ShelfItems[] newArray(int size) {
            return new ShelfItems[size];
        }
    };
}
