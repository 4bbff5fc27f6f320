/*
 * Creates, drops, reads and increments the per-day step table, with each day keyed as a yyyy-MM-dd
 * string in the device's default time zone.
 */
package ir.obleren.core.pedometer.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Steps per calendar day, one row a day keyed by the date.
 */
public final class StepTableHelper {

    private static final String TABLE_STEPS = "steps";
    private static final String COL_DAY = "day";
    private static final String COL_COUNT = "count";

    private StepTableHelper() {
    }

    /**
     * createTable and dropTable are package-private for HealthDatabase's onCreate and onUpgrade.
     */
    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_STEPS + " ("
                + COL_DAY + " TEXT PRIMARY KEY, "
                + COL_COUNT + " INTEGER NOT NULL DEFAULT 0)");
    }

    static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STEPS);
    }

    private static String dayKey(Date day) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps
        // Latin digits so the keys match.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day);
    }

    public static int getStepCount(Date day, SQLiteDatabase db) {
        try (Cursor cursor = db.query(TABLE_STEPS, new String[]{COL_COUNT}, COL_DAY + " = ?",
                new String[]{dayKey(day)}, null, null, null)) {
            // A day with no row reads as 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * Records one step for today.
     */
    public static void addStep(SQLiteDatabase db) {
        Object[] today = {dayKey(new Date())};
        // INSERT OR IGNORE adds a zero row only when today has none, so the following update
        // always finds a row; the first step of a day gives 1.
        db.execSQL("INSERT OR IGNORE INTO " + TABLE_STEPS + " (" + COL_DAY + ", " + COL_COUNT + ") VALUES (?, 0)", today);
        db.execSQL("UPDATE " + TABLE_STEPS + " SET " + COL_COUNT + " = " + COL_COUNT + " + 1 WHERE " + COL_DAY + " = ?", today);
    }
}
