/*
 * Keeps the ECampus SQLite database, version 6, which holds a Recents table of past searches with
 * subtopic, text, type, date and a use count. On upgrade the old table is renamed to Recents_, a
 * static flag is raised and onCreate runs again. That second run builds the new table and copies
 * every old row into it, then drops Recents_ and clears the flag.
 */
package solrifen.e_campus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class RecentSearch extends SQLiteOpenHelper {

    /**
     * The if not exists clause lets onCreate run a second time during an upgrade without failing
     * on the table that already exists.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE if not exists Recents (RecentID integer primary key autoincrement, " +
            "SubTopic text not null, ResourceText text not null, Type int, date long, numOfTimes int);";

    public RecentSearch(Context context) {
        super(context, "ECampus", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(DATABASE_CREATE);

        // True only when reached from onUpgrade, so a fresh install creates the empty table and
        // stops here.
        if(isUpgrade) {
            Cursor cursor = sqLiteDatabase.query("Recents_", null, null, null, null, null, null);

            if(cursor != null) {

                while(cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("RecentID"));
                    int type = cursor.getInt(cursor.getColumnIndex("Type"));
                    String subTopic = cursor.getString(cursor.getColumnIndex("SubTopic"));
                    Log.v("Sub Topic", subTopic);
                    String segmentText = cursor.getString(cursor.getColumnIndex("ResourceText"));
                    ContentValues mContentValues;

                    mContentValues = new ContentValues();

                    // An index of -1 means the old table had no such column, so date takes the
                    // current time here and numOfTimes below takes 0.
                    if(cursor.getColumnIndex("date") == -1) mContentValues.put("date", System.currentTimeMillis());
                    else {
                        mContentValues.put("date", cursor.getLong(cursor.getColumnIndex("date")));
                    }

                    if(cursor.getColumnIndex("numOfTimes") == -1) mContentValues.put("numOfTimes", 0);
                    else { mContentValues.put("numOfTimes", cursor.getInt(cursor.getColumnIndex("numOfTimes"))); }
                    // RecentID is copied too, so rows keep their ids across the upgrade.
                    mContentValues.put("RecentID", id);
                    mContentValues.put("Type",type);
                    mContentValues.put("SubTopic", subTopic);
                    mContentValues.put("ResourceText", segmentText);
                    sqLiteDatabase.insert("Recents", null, mContentValues);
                }

                cursor.close();
            }
            sqLiteDatabase.execSQL("DROP TABLE Recents_");
            isUpgrade = false;
        }
    }

    private static boolean isUpgrade = false;

    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Renaming keeps the old rows readable until onCreate has copied them into the new table.
        sqLiteDatabase.execSQL("ALTER TABLE Recents RENAME TO Recents_");
        isUpgrade = true;
        Log.v("OnUpgrade", "Upgrade");
		onCreate(sqLiteDatabase);
    }
}
