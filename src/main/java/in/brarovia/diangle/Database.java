package in.brarovia.diangle;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database helper. The screens only open it; the vehicle data itself comes from the
 * raw files, so it holds no tables yet.
 */
public class Database extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "tds.db";
    static final int DATABASE_VERSION = 1;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
