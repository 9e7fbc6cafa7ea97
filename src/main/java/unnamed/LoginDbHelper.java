/*
 * Stores saved logins in a SQLite table of auto-increment id, name and password; queryAll returns
 * them as AccountInfo objects, newest first. Each method opens the database and closes the helper
 * when it finishes, so no connection stays open between calls.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class LoginDbHelper extends SQLiteOpenHelper {

    public LoginDbHelper(Context context) {
        super(context, "gdsdk_login.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE GdsdkLoginInfo (id INTEGER PRIMARY KEY AUTOINCREMENT, UserName TEXT, PassWord TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(ContentValues values, String table) {
        getWritableDatabase().insert(table, null, values);
        close();
    }

    /**
     * Deletes by row id, not by position in a list.
     */
    public void delete(int id, String table) {
        getWritableDatabase().delete(table, "id=?", new String[]{String.valueOf(id)});
        close();
    }

    public List<AccountInfo> queryAll() {
        List<AccountInfo> list = new ArrayList<>();
        // Sorting by id DESC puts the most recently inserted row at index 0.
        Cursor c = getReadableDatabase().query("GdsdkLoginInfo", null, null, null, null, null, "id DESC");
        while (c.moveToNext()) {
            list.add(new AccountInfo(c.getInt(c.getColumnIndex("id")),
                    c.getString(c.getColumnIndex("UserName")),
                    c.getString(c.getColumnIndex("PassWord"))));
        }
        c.close();
        close();
        return list;
    }
}
