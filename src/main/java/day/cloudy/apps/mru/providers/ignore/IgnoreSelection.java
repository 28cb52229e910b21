package day.cloudy.apps.mru.providers.ignore;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import day.cloudy.apps.mru.providers.base.AbstractSelection;

public class IgnoreSelection extends AbstractSelection<IgnoreSelection> {
    @Override
    protected Uri getUri() {
        return IgnoreColumns.IGNORE_URI;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection A list of which columns to return. Passing null will
     *            return all columns, which is inefficient.
     * @return A {@code IgnoreCursor} object, which is positioned before the first entry, or null.
     */
    public IgnoreCursor query(ContentResolver contentResolver, String[] projection) {
        Cursor cursor = contentResolver.query(getQueryUri(), projection, getSelection(), getSelectionArgs(), getOrderBy());
        // The resolver can return null, for example when no provider answers the URI. That null is
        // passed to the caller rather than wrapped.
        if (cursor == null) return null;
        return new IgnoreCursor(cursor);
    }

    /**
     * Equivalent of calling {@code query(contentResolver, null)}.
     */
    public IgnoreCursor queryAll(ContentResolver contentResolver) {
        // A null projection returns every column.
        return query(contentResolver, null);
    }

    public IgnoreSelection wherePackageName(String... value) {
        addEquals("packageName", value);
        return this;
    }
}
