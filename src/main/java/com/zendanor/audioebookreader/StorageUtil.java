/*
 * Saves and restores audio player state in one private SharedPreferences file, mostly under keys
 * made by appending the book id to a fixed prefix, so each book keeps its own values. For example,
 * "audioIndex" with book 12 becomes "audioIndex12". Every method fetches the preferences again and
 * stores them in the shared preferences field. Writes go through apply(), except the full wipe,
 * which uses commit(). The audio list is saved as JSON with Gson, and clearBookCache resets one
 * book's playback keys by calling the matching store methods.
 */
package com.zendanor.audioebookreader;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Class to store the AudioPlaylist in the shared preference
 */
public class StorageUtil {
    /**
     * Names the single preferences file that every method reads and writes. Changing it leaves all
     * values saved earlier unreachable.
     */
    private final String STORAGE = "com.lexisnexisindia.LNknowlEdgeBooks.audioplayer.STORAGE";
    
    /**
     * Overwritten at the start of every load and store call. No method relies on a value left here
     * by an earlier call.
     */
    private SharedPreferences preferences;
    private Context context;
    
    public StorageUtil(Context context) {
        this.context = context;
    }
    
    /**
     * Resets only the per-book playback keys. The audioIndex, bookId, bookTitle and bookImageUrl
     * keys of that book, and the global keys, stay as they are. Each reset is a separate apply().
     */
    public void clearBookCache(int bookId) {
        /**
         * Reset the current index to -1
         */
        storeCurrentAudioIndex(-1, bookId);
        
        /**
         * Reset the playpause button to -1
         */
        storePlayPauseButtonTag(-1, bookId);
        
        /**
         * Reset the fullscreen playpause button to -1
         */
        storeFullScreenPlayPauseButtonTag(-1, bookId);
        
        /**
         *  Reset the data for visibilty of fullscreen player
         */
        storeisFullScreenPlayerVisible(false, bookId);
    
        /**
         *  Reset the data for list play pause button tag
         */
        storeListPlayPauseButtonTag(null, bookId);
        
        /**
         * Reset the audio playlist
         */
        storeAudio(null, bookId);
    }
    
    /**
     * Removes every key in the file, for all books and the global ones such as userId, dbName and
     * bookDeleted. commit() writes to disk before returning, unlike the apply() used by the store
     * methods.
     */
    public void clearCachedAudioPlaylist() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
    
    /**
     * The key holds JSON written by storeAudio. If it is absent, Gson gets null and returns null.
     * After clearBookCache it holds "null", which also parses to null. Callers must handle a null
     * list.
     */
    public ArrayList<Audio> loadAudio(int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("audioArrayList" + bookId, null);
        // The anonymous TypeToken subclass keeps the generic ArrayList<Audio> type, so Gson builds
        // Audio elements rather than generic maps.
        Type type = new TypeToken<ArrayList<Audio>>() {
        }.getType();
        return gson.fromJson(json, type);
    }
    
    /**
     * A different key from currentAudioIndex. Both default to -1 when nothing was stored.
     */
    public int loadAudioIndex(int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getInt("audioIndex" + bookId, -1);
    }
    
    /**
     * storeBookId writes the id under its own suffixed key, so this returns the same id once
     * stored, otherwise -1. For example, after storeBookId(7), loadBookId(7) returns 7 and
     * loadBookId(8) returns -1.
     */
    public int loadBookId(int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getInt("bookId" + bookId, -1);
    }
    
    public String loadBookImageUrl(int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getString("bookImageUrl" + bookId, null);
    }
    
    public String loadBookTitle(int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getString("bookTitle" + bookId, null);
    }
    
    public int loadCurrentAudioIndex(int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getInt("currentAudioIndex" + bookId, -1);//return -1 if no data found
    }
    
    /**
     * Global flag shared by all books. It defaults to false.
     */
    public boolean loadCurrentBookDeleted() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getBoolean("bookDeleted", false);
    }
    
    public String loadDBname() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getString("dbName", null);
    }
    
    /**
     * Ignores bookId and reads one global key, with a default of 0 when unset.
     */
    public int loadDummyVarToAvoidFirstPlay(int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getInt("dummyToAvoidFirstPlay", 0);
    }
    
    public int loadFullScreenPlayPauseButtonTag(int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getInt("fullScreenPlayPauseButtonTag" + bookId, -1);
    }
    
    /**
     * The list button tag is kept as a String. clearBookCache stores null here, and putString with
     * null removes the key, so this then returns its null default.
     */
    public String loadListPlayPauseButtonTag(int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getString("listPlayPauseButtonTag" + bookId, null);
    }
    
    public int loadPlayPauseButtonTag(int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getInt("playPauseButtonTag" + bookId, -1);
    }
    
    public String loadUserId() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getString("userId", null);
    }
    
    public boolean loadisFullScreenPlayerVisible(int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getBoolean("isFullScreenPlayerVisible" + bookId, false);
    }
    
    /**
     * Gson turns a null list into the text "null". apply() updates the in-memory map at once, so a
     * loadAudio call right after sees the new list.
     */
    public void storeAudio(ArrayList<Audio> arrayList, int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString("audioArrayList" + bookId, json);
        editor.apply();
    }
    
    public void storeAudioIndex(int index, int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("audioIndex" + bookId, index);
        editor.apply();
    }
    
    /**
     * The id is both the key suffix and the stored value. This is what makes loadBookId return
     * either the same id or -1.
     */
    public void storeBookId(int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("bookId" + bookId, bookId);
        editor.apply();
    }
    
    public void storeBookImageUrl(String bookImageUrl, int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bookImageUrl" + bookId, bookImageUrl);
        editor.apply();
    }
    
    public void storeBookTitle(String bookTitle, int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bookTitle" + bookId, bookTitle);
        editor.apply();
    }
    
    public void storeCurrentAudioIndex(int currentAudioIndex, int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("currentAudioIndex" + bookId, currentAudioIndex);
        editor.apply();
    }
    
    /**
     * Global key, not suffixed with a book id.
     */
    public void storeCurrentBookDeleted(boolean bookDeleted) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("bookDeleted", bookDeleted);
        editor.apply();
    }
    
    public void storeDBname(String dbName) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("dbName", dbName);
        editor.apply();
    }
    
    /**
     * Global key that loadDummyVarToAvoidFirstPlay reads regardless of book.
     */
    public void storeDummyVarToAvoidFirstPlay(int dummyToAvoidFirstPlay) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("dummyToAvoidFirstPlay", dummyToAvoidFirstPlay);
        editor.apply();
    }
    
    public void storeFullScreenPlayPauseButtonTag(int fullScreenPlayPauseButtonTag, int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("fullScreenPlayPauseButtonTag" + bookId, fullScreenPlayPauseButtonTag);
        editor.apply();
    }
    
    /**
     * A null tag removes the key rather than storing a value.
     */
    public void storeListPlayPauseButtonTag(String listPlayPauseButtonTag, int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("listPlayPauseButtonTag" + bookId, listPlayPauseButtonTag);
        editor.apply();
    }
    
    public void storePlayPauseButtonTag(int playPauseButtonTag, int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("playPauseButtonTag" + bookId, playPauseButtonTag);
        editor.apply();
    }
    
    public void storeUserId(String userId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userId", userId);
        editor.apply();
    }
    
    /**
     * Per-book flag that loadisFullScreenPlayerVisible reads back, with a default of false.
     */
    public void storeisFullScreenPlayerVisible(boolean isFullScreenPlayerVisible, int bookId) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFullScreenPlayerVisible" + bookId, isFullScreenPlayerVisible);
        editor.apply();
    }
}
