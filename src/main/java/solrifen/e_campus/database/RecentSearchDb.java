/*
 * Records, lists and deletes recent searches in the Recents table through a writable database from
 * RecentSearch, which is opened as soon as an instance is built. addSearch reads the stored use
 * count with getNumOfTimes, then either inserts a first row or updates the count and date. Both
 * query methods share mCursor. The cursor returned by getSearches stays open for its caller to
 * close. deleteSearch closes the database, so the instance can't be used after it.
 */
package solrifen.e_campus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class RecentSearchDb {
    private SQLiteDatabase mDatabase;
    private Context mContext;
    private RecentSearch mHelper;
    private ContentValues mContentValues;
    private Cursor mCursor;

    public RecentSearchDb(Context context) {
        mContext = context;
        mHelper = new RecentSearch(mContext);
        open();
    }

    private void open()throws SQLException {
        mDatabase = mHelper.getWritableDatabase();
    }

    public void close() {
        mDatabase.close();
    }

    public boolean isClosed(){
        return !mDatabase.isOpen();
    }


    /**
     * With no row for this subTopic and type, inserts a new row with numOfTimes 1. Otherwise
     * updates the row matching subTopic and searchText, counting one more use.
     */
    public void addSearch(String subTopic, String searchText,int type, long date) {
        int noOfSearches = 0;
        String whereClause, args[];
        noOfSearches = getNumOfTimes(subTopic, type);
        mContentValues = new ContentValues();
        // A count of 0 means no row exists for this subtopic and type, so the new row starts with
        // numOfTimes 1.
        if(noOfSearches == 0) {
            mContentValues.put("SubTopic", subTopic);
            mContentValues.put("ResourceText", searchText);
            mContentValues.put("Type", type);
            mContentValues.put("date", date);
            mContentValues.put("numOfTimes", noOfSearches + 1);
            mDatabase.insert("Recents", null, mContentValues);
        } else {
            // The update matches SubTopic and ResourceText and stamps the current time rather than
            // the date argument; for example a stored count of 2 becomes 3.
            whereClause = "SubTopic =? AND ResourceText =?";
            args = new String[]{subTopic, searchText};
            mContentValues.put("numOfTimes", noOfSearches + 1);
            mContentValues.put("date", System.currentTimeMillis());
            mDatabase.update("Recents", mContentValues, whereClause, args);
        }
    }

    private int getNumOfTimes(String subTopic, int type) {

        int returnValue = 0;

        String[] columns = {"RecentID", "SubTopic", "ResourceText", "Type", "numOfTimes"};
        String[] args = {subTopic, type + ""};
        mCursor = mDatabase.query("Recents", columns, columns[1] + "=? AND " + columns[3] + "=?" ,
                args, null, null, null);

        if(mCursor.moveToFirst()) {
            // Index 4 is numOfTimes in the columns array, and only the first matching row is read.
            returnValue = mCursor.getInt(4);
        }
        mCursor.close();

        return returnValue;
    }

    public Cursor getSearches(int type) {
        String[] columns = {"RecentID", "SubTopic", "ResourceText", "Type", "date"};
        // Newest rows come first, and among rows with the same date the less used one comes first.
        String order = "date DESC, numOfTimes ASC";
        String[] args = {type + ""};
        mCursor = mDatabase.query("Recents", columns, columns[3] + "=?", args, null, null, order);
        return mCursor;
    }
	
	public void deleteRecents() {
		mDatabase.delete("Recents", null, null);
	}

    public boolean deleteSearch(int rowIndex) {
        int success;
        success = mDatabase.delete("Recents", "RecentID=" + rowIndex, null);
        close();
        // True when at least one row with this RecentID was removed.
        return success != 0;
    }
}
