/*
 * Stores each BMI calculation as one row of an SQLite table and reads the rows back as
 * BMIdatabaseModel objects. SQLiteOpenHelper creates the table the first time the database is
 * opened, and calls onUpgrade when DATABASE_VERSION rises. Each public method opens the database,
 * does one insert, query, count or delete, and closes it again. Rows are matched by their
 * auto-assigned id, which getDatas copies into the models so that deleteData can find them.
 */
package ir.obleren.storage.sqlite.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ir.obleren.net.model.BMIdatabaseModel;

/**
 * History of BMI calculations, oldest first.
 */
public class BmiDatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bmi_db";
    /**
     * Raising this makes onUpgrade drop the table together with every saved row.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_BMI = "bmi_history";
    private static final String COL_ID = "id";
    private static final String COL_WEIGHT = "weight";
    private static final String COL_HEIGHT = "height";
    private static final String COL_BMI = "bmi";
    private static final String COL_IDEAL_WEIGHT = "idealweight";
    private static final String COL_AGE = "age";
    private static final String COL_WEEK_OF_DAY = "week_of_day";

    public BmiDatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Weight, height and BMI are text columns, while ideal weight and age are integer ones;
        // getDatas reads each column with the matching getString or getInt.
        db.execSQL("CREATE TABLE " + TABLE_BMI + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_WEIGHT + " TEXT, "
                + COL_HEIGHT + " TEXT, "
                + COL_BMI + " TEXT, "
                + COL_IDEAL_WEIGHT + " INTEGER, "
                + COL_AGE + " INTEGER, "
                + COL_WEEK_OF_DAY + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped rather than migrated, so the whole history is gone once onCreate
        // builds an empty table again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BMI);
        onCreate(db);
    }

    public void addData(BMIdatabaseModel model) {
        // No id is put, so AUTOINCREMENT gives the row the next id and never reuses the id of a
        // deleted row. The new id is not handed back to the caller.
        ContentValues values = new ContentValues();
        values.put(COL_WEIGHT, model.getWeight());
        values.put(COL_HEIGHT, model.getHeight());
        values.put(COL_BMI, model.getBmi());
        values.put(COL_IDEAL_WEIGHT, model.getIdealweight());
        values.put(COL_AGE, model.getAge());
        values.put(COL_WEEK_OF_DAY, model.getWeekOfDay());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_BMI, null, values);
        db.close();
    }

    public List<BMIdatabaseModel> getDatas() {
        List<BMIdatabaseModel> models = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Ordering by the growing id gives insertion order. Try-with-resources closes the cursor
        // before the database is closed below, and an empty table yields an empty list.
        try (Cursor cursor = db.query(TABLE_BMI, null, null, null, null, null, COL_ID + " ASC")) {
            while (cursor.moveToNext()) {
                BMIdatabaseModel model = new BMIdatabaseModel();
                model.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COL_ID)));
                model.setWeight(cursor.getString(cursor.getColumnIndexOrThrow(COL_WEIGHT)));
                model.setHeight(cursor.getString(cursor.getColumnIndexOrThrow(COL_HEIGHT)));
                model.setBmi(cursor.getString(cursor.getColumnIndexOrThrow(COL_BMI)));
                model.setIdealweight(cursor.getInt(cursor.getColumnIndexOrThrow(COL_IDEAL_WEIGHT)));
                model.setAge(cursor.getInt(cursor.getColumnIndexOrThrow(COL_AGE)));
                model.setWeekOfDay(cursor.getString(cursor.getColumnIndexOrThrow(COL_WEEK_OF_DAY)));
                models.add(model);
            }
        }
        db.close();
        return models;
    }

    public int getDataCount() {
        SQLiteDatabase db = getReadableDatabase();
        // queryNumEntries runs a row count and returns a long, which is narrowed to int here.
        int count = (int) DatabaseUtils.queryNumEntries(db, TABLE_BMI);
        db.close();
        return count;
    }

    public void deleteData(BMIdatabaseModel model) {
        SQLiteDatabase db = getWritableDatabase();
        // Only the model's id is used; a model whose id matches no row deletes nothing and raises
        // no error.
        db.delete(TABLE_BMI, COL_ID + " = ?", new String[]{String.valueOf(model.getId())});
        db.close();
    }
}
