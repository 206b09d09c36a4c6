// Stand-in for Google Play services' font provider (a host app, not here): answers font queries
// ("name=<family>") for the families it is given, each with a copy of a font that this machine has.
// Runs and tests register it as the host would, under the authority com.google.android.gms.fonts of
// a package com.google.android.gms signed with the certificate that the app's font requests name.
package gms.fonts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class FontProvider extends ContentProvider {
    /** The font on this machine that every family is a copy of. */
    public static final File MACHINE_FONT = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
    /** The families served. */
    public static final List<String> families = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "file_id", "font_ttc_index",
                "font_variation_settings", "font_weight", "font_italic", "result_code"});
        // Everything after "name=" is taken as the family, so a query with further terms, such as
        // a weight, matches nothing here, unlike the real provider, which reads those terms.
        String name = args != null && args.length > 0 && args[0].startsWith("name=") ? args[0].substring(5) : "";
        int index = families.indexOf(name);
        if (index >= 0) {
            cursor.addRow(new Object[]{index + 1, index + 1, 0, null, 400, 0, 0});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long index = ContentUris.parseId(uri) - 1;
        if (index < 0 || index >= families.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        File copy = new File(getContext().getFilesDir(), families.get((int) index) + ".ttf");
        try {
            Files.copy(MACHINE_FONT.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "font/ttf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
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
