package com.zendanor.audioebookreader;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The audiobook player screen: holds AudioPlayerFragment. The bookshelf starts it with the book's
 * extras; the playback notification starts it with only "fromNotification", and then it shows the
 * book loaded in the player.
 */
public class AudioReaderActivity extends AppCompatActivity {

    /** The book shown. */
    public static int bookId;
    /** The book loaded in MediaPlayerService; 0 while none is. */
    public static int currentBookId;
    /** The book whose position is saved when another book is picked. */
    public static int currentTempBookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookId = getIntent().getIntExtra("bookId", currentBookId);
        if (getIntent().hasExtra("bookId")) {
            StorageUtil storage = new StorageUtil(this);
            storage.storeDBname(getIntent().getStringExtra("groupoasis.sqlite"));
            storage.storeUserId(getIntent().getStringExtra("userId"));
            storage.storeBookId(bookId);
            storage.storeBookTitle(getIntent().getStringExtra("bookTitle"), bookId);
            storage.storeBookImageUrl(getIntent().getStringExtra("imageURL"), bookId);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new AudioPlayerFragment()).commit();
        }
    }
}
