/*
 * Serves a local folder to the code under test as a document tree, through a content provider that
 * Robolectric registers. tree() sets the shared base folder and registers the provider. Document
 * ids are "root" followed by a path under base; query lists a document's children and openFile
 * opens a document for reading.
 */
package org.draradex.thor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

/** The system folder picker's part in tests: a document tree over a local folder. */
public class Folder extends ContentProvider {
    static final String AUTHORITY = "org.draradex.test.folder";
    /**
     * Static, so each call to tree() replaces the folder for every instance.
     */
    static File base;

    /** Serves dir and returns the tree URI a folder picker hands back for it. */
    public static Uri tree(File dir) {
        base = dir;
        Robolectric.setupContentProvider(Folder.class, AUTHORITY);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
    }

    private static File file(String id) {
        // Drops the "root" prefix, so "root/code/eboot.bin" becomes "/code/eboot.bin" under base,
        // and "root" alone is base itself.
        return new File(base, id.substring("root".length()));
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
        MatrixCursor c = new MatrixCursor(columns);
        String id = DocumentsContract.getDocumentId(uri);
        // A plain file or a missing path lists nothing, so the cursor is empty.
        File[] kids = file(id).listFiles();
        if (kids != null) for (File k : kids) {
            // Each row holds id, name, MIME type and size in that order, so the requested columns
            // must be exactly those four in that order; MatrixCursor refuses a row of another
            // length.
            c.addRow(new Object[] {id + "/" + k.getName(), k.getName(),
                    k.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream",
                    k.length()});
        }
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored: every document opens read-only.
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
