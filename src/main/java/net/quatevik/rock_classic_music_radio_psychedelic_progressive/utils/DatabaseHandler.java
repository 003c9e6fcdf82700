/*
 * Keeps favourite stations in the SQLite file favorite.db. The favorite table uses radio_id as its
 * text primary key, with name, image, URL and category beside it. Each write and read opens the
 * helper's database through getWritableDatabase or getReadableDatabase. All reads go through
 * query, which returns rows in rowid order and rebuilds ItemRadio objects with the five-argument
 * constructor.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemRadio;

/**
 * The favourite stations, one row per radio_id.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this version makes onUpgrade drop the table, which deletes every saved favourite.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "favorite.db";
    private static final String TABLE_NAME = "favorite";
    private static final String KEY_ID = "radio_id";
    private static final String KEY_NAME = "radio_name";
    private static final String KEY_IMAGE = "radio_image";
    private static final String KEY_URL = "radio_url";
    private static final String KEY_CATEGORY = "category_name";
    /**
     * This column order fixes the cursor indexes 0 to 4 that query reads.
     */
    private static final String[] COLUMNS = {KEY_ID, KEY_NAME, KEY_IMAGE, KEY_URL, KEY_CATEGORY};

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + KEY_ID + " TEXT PRIMARY KEY, " + KEY_NAME + " TEXT, "
                + KEY_IMAGE + " TEXT, " + KEY_URL + " TEXT, " + KEY_CATEGORY + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and creates it again with no migration, so the stored rows are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void AddtoFavorite(ItemRadio itemRadio) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, itemRadio.getRadio_id());
        values.put(KEY_NAME, itemRadio.getRadio_name());
        values.put(KEY_IMAGE, itemRadio.getRadio_image());
        values.put(KEY_URL, itemRadio.getRadio_url());
        values.put(KEY_CATEGORY, itemRadio.getCategory_name());
        // CONFLICT_REPLACE deletes any row with the same radio_id before inserting, so an id is
        // never duplicated. A re-added favourite gets a new rowid and moves to the end of
        // getAllData.
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void RemoveFav(ItemRadio itemRadio) {
        // An id that is not stored deletes no rows and raises no error.
        getWritableDatabase().delete(TABLE_NAME, KEY_ID + " = ?", new String[]{itemRadio.getRadio_id()});
    }

    // The favourite with this radio_id, as a list of zero or one station
    public List<ItemRadio> getFavRow(String id) {
        // radio_id is the primary key, so the list has at most one element.
        return query(KEY_ID + " = ?", new String[]{id});
    }

    public boolean checkFav(String id) {
        // True only when a row with this id exists.
        return getFavRow(id).size() > 0;
    }

    public List<ItemRadio> getAllData() {
        // A null selection selects every row, oldest rowid first.
        return query(null, null);
    }

    private ArrayList<ItemRadio> query(String selection, String[] selectionArgs) {
        ArrayList<ItemRadio> list = new ArrayList<>();
        // try-with-resources closes the cursor even when a read fails; the database itself stays
        // open in the helper.
        try (Cursor cursor = getReadableDatabase().query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                list.add(new ItemRadio(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        }
        return list;
    }

}
