/*
 * Supplies a writable SQLite copy of the asset of the same name. createDatabase has to run before
 * openDataBase. Opening first would let SQLiteOpenHelper create an empty file at that path, and
 * the empty onCreate adds no tables. createDatabase would then see the file and skip the copy.
 */
package com.lanvenor.muslimapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the bundled doaa database. The asset is copied once into the app's database folder, so the
 * copy can be written (favourite flags) and survives between calls.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "muslim.db";
    private final Context mContext;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        mContext = context;
    }

    /** Copies the asset into getDatabasePath unless a copy is already there. */
    public void createDatabase() throws IOException {
        File file = mContext.getDatabasePath(DB_NAME);
        // Only existence is checked, so a copy that is already there is never replaced, whatever
        // it holds.
        if (file.exists())
            return;
        // The databases folder may not exist before any database has been opened.
        file.getParentFile().mkdirs();
        InputStream in = mContext.getAssets().open(DB_NAME);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        } finally {
            // Both streams are closed in finally, so a failed read or write does not leave them
            // open.
            in.close();
            out.close();
        }
    }

    /** Opens the copy read-write; getReadableDatabase then returns the same connection. */
    public void openDataBase() {
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
