/*
 * SQLite store for user equalizer presets in one table holding an id, a name and five text band
 * columns. The table is created on first open and dropped and rebuilt on a version change. Each
 * method opens the database through SQLiteOpenHelper and maps EqPreset objects to rows by column
 * positions 0 to 6, in the order of the CREATE statement. Lookups, updates and deletes match on
 * id.
 */
package com.lanvilix.rmacreation.musicplayer.equalizer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class PresetDatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this triggers onUpgrade, which drops the table and every saved preset with it.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "eqPresestManager";
    private static final String TABLE_PRESETS = "eqPreset";
    private static final String KEY_ID = "id";
    private static final String KEY_PRESET_NAME = "eq_Preset_Name";
    private static final String KEY_BAND0 = "band_0";
    private static final String KEY_BAND1 = "band_1";
    private static final String KEY_BAND2 = "band_2";
    private static final String KEY_BAND3 = "band_3";
    private static final String KEY_BAND4 = "band_4";

    public PresetDatabaseHandler(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert gives none.
        String CREATE_PRESETS_TABLE = "CREATE TABLE "+ TABLE_PRESETS+"("
                + KEY_ID +" INTEGER PRIMARY KEY,"+ KEY_PRESET_NAME + " TEXT,"
                + KEY_BAND0 +" TEXT,"+ KEY_BAND1 + " TEXT,"+ KEY_BAND2 + " TEXT,"+ KEY_BAND3 + " TEXT,"+ KEY_BAND4 + " TEXT)";
        sqLiteDatabase.execSQL(CREATE_PRESETS_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PRESETS);
        onCreate(sqLiteDatabase);

    }

    public void addPreset(EqPreset eqPreset){
        // The preset's own id is never written, and the id SQLite generates is not copied back
        // into eqPreset.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_PRESET_NAME,eqPreset.get_presetName());
        values.put(KEY_BAND0, eqPreset.get_b0());
        values.put(KEY_BAND1, eqPreset.get_b1());
        values.put(KEY_BAND2, eqPreset.get_b2());
        values.put(KEY_BAND3, eqPreset.get_b3());
        values.put(KEY_BAND4, eqPreset.get_b4());

        db.insert(TABLE_PRESETS, null, values);

    }

    public EqPreset getPreset(int id){

        SQLiteDatabase db = this.getReadableDatabase();

        // The order of columns in this projection fixes the cursor indexes 0 to 6 read below.
        Cursor cursor = db.query(TABLE_PRESETS,new String[]{KEY_ID,
                        KEY_PRESET_NAME, KEY_BAND0, KEY_BAND1, KEY_BAND2, KEY_BAND3, KEY_BAND4}, KEY_ID+"=?",
                new String[]{String.valueOf(id)},null,null,null,null);

        // null when no row has this id
        EqPreset eqPreset = null;
        if(cursor != null && cursor.moveToFirst()){
            // id comes from an INTEGER column and is read as text, then parsed back to int.
            eqPreset = new EqPreset(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3)
                , cursor.getString(4), cursor.getString(5), cursor.getString(6));
        }

        if(cursor != null)
            cursor.close();

        // return preset
        return eqPreset;
    }

    public List<EqPreset> getAllEqPresets(){

        List<EqPreset> presetList = new ArrayList<EqPreset>();

        // SELECT * depends on the table's column order matching the indexes 0 to 6 used in the
        // loop.
        String selectQuery = "SELECT  * FROM " + TABLE_PRESETS;

        SQLiteDatabase db = this.getWritableDatabase();

        if(db.isOpen()) {
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    EqPreset eqPreset = new EqPreset();
                    eqPreset.set_id(Integer.parseInt(cursor.getString(0)));
                    eqPreset.set_presetName(cursor.getString(1));
                    eqPreset.set_b0(cursor.getString(2));
                    eqPreset.set_b1(cursor.getString(3));
                    eqPreset.set_b2(cursor.getString(4));
                    eqPreset.set_b3(cursor.getString(5));
                    eqPreset.set_b4(cursor.getString(6));
                    // Adding preset to list
                    presetList.add(eqPreset);
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
        }
        // return preset list
        return presetList;
    }

    public int getPresetsCount() {
        // Counts by loading every row and taking the cursor size; an empty table gives 0.
        String countQuery = "SELECT  * FROM " + TABLE_PRESETS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    public int updatePreset(EqPreset eqPreset){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PRESET_NAME,eqPreset.get_presetName());
        values.put(KEY_BAND0,eqPreset.get_b0());
        values.put(KEY_BAND1,eqPreset.get_b1());
        values.put(KEY_BAND2,eqPreset.get_b2());
        values.put(KEY_BAND3,eqPreset.get_b3());
        values.put(KEY_BAND4,eqPreset.get_b4());

        // updating row

        return db.update(TABLE_PRESETS, values, KEY_ID + " =?" , new String[]{String.valueOf(eqPreset.get_id())});
    }

    public void deletePreset(EqPreset eqPreset){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting an id that has no row changes nothing.
        db.delete(TABLE_PRESETS, KEY_ID + " = ?", new String[]{String.valueOf(eqPreset.get_id())});
        // Closes the helper's connection; the next call reopens it through getWritableDatabase or
        // getReadableDatabase.
        db.close();
    }

}
