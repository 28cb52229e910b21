package day.cloudy.apps.mru.providers.mru;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import day.cloudy.apps.mru.providers.base.AbstractSelection;

public class MruSelection extends AbstractSelection<MruSelection> {
    @Override
    protected Uri getUri() {
        return MruColumns.MRU_URI;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection A list of which columns to return. Passing null will
     *            return all columns, which is inefficient.
     * @return A {@code MruCursor} object, which is positioned before the first entry, or null.
     */
    public MruCursor query(ContentResolver contentResolver, String[] projection) {
        Cursor cursor = contentResolver.query(getQueryUri(), projection, getSelection(), getSelectionArgs(), getOrderBy());
        // A null cursor from the resolver is returned as null, not wrapped.
        if (cursor == null) return null;
        return new MruCursor(cursor);
    }

    public MruSelection wherePackageName(String... value) {
        addEquals("packageName", value);
        return this;
    }

    /**
     * Uses addOrEquals where wherePackageName uses addEquals.
     */
    public MruSelection orPackageName(String... value) {
        addOrEquals("packageName", value);
        return this;
    }
}
