/*
 * Hands out one SQLiteOpenHelper for the step table, bound to the application context; onCreate
 * builds the table through StepTableHelper.
 */
package ir.obleren.core.pedometer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The step counter's database, shared by the service and the screen.
 */
public class HealthDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "health_db";
    private static final int DATABASE_VERSION = 1;

    private static HealthDatabase instance;

    private final Context context;

    private HealthDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized HealthDatabase getInstance(Context context) {
        Context application = context.getApplicationContext();
        // synchronized keeps concurrent first calls from building two helpers; a different
        // application context replaces the instance.
        if (instance == null || instance.context != application) {
            instance = new HealthDatabase(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StepTableHelper.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and rebuilds it, so stored step counts are lost.
        StepTableHelper.dropTable(db);
        onCreate(db);
    }
}
