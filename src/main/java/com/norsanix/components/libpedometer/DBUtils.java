/*
 * Keeps one shared SQLite handle for the StepActivity table. createDB opens or creates the file
 * and the table, the query methods turn rows into StepActivity objects sorted by date, and insert
 * and update write a StepActivity's date and steps. Each other method uses db directly, so
 * createDB must run first, which PedometerManager.CheckThenCreateDB does while db is null; with db
 * still null they throw a NullPointerException. After closeDB, the next CheckThenCreateDB opens
 * the database again.
 */
package com.norsanix.components.libpedometer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

// The SQLite database that holds one StepActivity row a day.
public class DBUtils {

    static final String DB_NAME = "pedometer.db";

    static final String TABLE = "StepActivity";

    /**
     * Null before createDB and again after closeDB.
     */
    static SQLiteDatabase db;

    public static void createDB(Context context) {
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // IF NOT EXISTS lets this run on every open without erasing the stored days.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT NOT NULL, steps INTEGER NOT NULL)");
    }

    public static void closeDB() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> queryByWhere(Class<T> cls, String field, String[] values) {
        // field is joined into the SQL text as a column name, and values fill its single ?
        // placeholder, so values should hold one entry.
        return (List<T>) query(field + " = ?", values);
    }

    // The rows whose yyyy-MM-dd date lies from startDate to endDate, in date order.
    public static List<StepActivity> queryBetween(String startDate, String endDate) {
        // Plain text comparison works here because yyyy-MM-dd strings sort in date order, for
        // example "2026-02-28" < "2026-03-01"; both ends are included.
        return query("date >= ? AND date <= ?", new String[]{startDate, endDate});
    }

    static List<StepActivity> query(String selection, String[] args) {
        List<StepActivity> list = new ArrayList<>();
        // The try-with-resources block closes the cursor even if reading a row throws; the rows
        // are ordered by the date column.
        try (Cursor cursor = db.query(TABLE, new String[]{"id", "date", "steps"}, selection, args, null, null, "date")) {
            while (cursor.moveToNext()) {
                StepActivity step = new StepActivity();
                step.id = cursor.getLong(0);
                step.date = cursor.getString(1);
                step.steps = cursor.getInt(2);
                list.add(step);
            }
        }
        return list;
    }

    public static void insert(Object object) {
        StepActivity step = (StepActivity) object;
        // The new row id is kept on the object so that a later update finds the same row; SQLite
        // gives -1 if the insert fails.
        step.id = db.insert(TABLE, null, toValues(step));
    }

    public static void update(Object object) {
        StepActivity step = (StepActivity) object;
        // The row is matched by id, so step must come from insert or a query; an id that matches
        // no row changes nothing.
        db.update(TABLE, toValues(step), "id = ?", new String[]{String.valueOf(step.id)});
    }

    /**
     * id is left out, so SQLite assigns it on insert and update never changes it.
     */
    static ContentValues toValues(StepActivity step) {
        ContentValues values = new ContentValues();
        values.put("date", step.date);
        values.put("steps", step.steps);
        return values;
    }

}
