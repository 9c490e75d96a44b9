/*
 * Queries external-storage audio flagged as music, sorted by title, and turns each row into a Song
 * built from the title, artist, duration and data columns in projection order.
 */
package com.dalretec.free.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

public class AudioUtils {

    /**
     * 读取手机中的全部音乐
     */
    public static ArrayList<Song> getAllSongs(Context context) {
        ArrayList<Song> songs = new ArrayList<Song>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        // A null cursor yields an empty list rather than an exception.
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            String title = cursor.getString(0);
            String singer = cursor.getString(1);
            // A null title or artist becomes an empty string; indexes 0 to 3 follow the order of
            // the projection above.
            songs.add(new Song(title == null ? "" : title, singer == null ? "" : singer,
                    cursor.getInt(2), cursor.getString(3)));
        }
        cursor.close();
        return songs;
    }
}
