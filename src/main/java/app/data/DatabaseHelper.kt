package app.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The share provider's database: one table uuid with one column uuid.
 */
class DatabaseHelper(context: Context?) : SQLiteOpenHelper(context, "share.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE uuid (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
