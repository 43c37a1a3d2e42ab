/*
 * In-memory media provider for tests. insert appends the _data path and returns the content URI
 * whose id is the new list size. query returns the matching path's _ID, so a looked-up path and
 * its inserted URI agree.
 */
package net.mivorio.dev588515.app612493;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the host's media provider (authority "media"): Robolectric's own rejects
 * inserts that set _data, as scoped storage does. It keeps the indexed file paths in memory and
 * answers the galleries' look-up by _data and their insert.
 */
public class FakeMediaProvider extends ContentProvider {
    final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
        // The selection string is not read; args[0] is taken as the path. Ids are 1-based, so the
        // first inserted path answers with _ID 1, as insert returned.
        int id = paths.indexOf(args[0]);
        if (id >= 0) {
            cursor.addRow(new Object[] {id + 1});
        }
        // An unknown path gives an empty cursor, which callers read as not yet indexed.
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString(MediaStore.Images.Media.DATA));
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports image/jpeg, whatever it points to.
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
