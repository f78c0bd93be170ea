/*
 * Exposes a single SQLite table named uuid, held by DatabaseHelper, to other apps through a
 * content provider authority. onCreate builds the helper, and insert, query and update each match
 * the incoming URI against the one registered path before calling the matching SQLiteDatabase
 * method on that table.
 */
package com.dorvetor.unblock.video.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import app.data.DatabaseHelper

class ShareProvider : ContentProvider() {

    /**
     * Match code for the uuid path; 0 differs from UriMatcher.NO_MATCH (-1), so it is a usable
     * code.
     */
    private var uuidCode = 0x00
    /**
     * Null until onCreate runs; insert, query and update check it and do nothing while it is still
     * null.
     */
    private var dbHelper: DatabaseHelper? = null
    private val uriMatcherLazy = lazy {
        UriMatcher(UriMatcher.NO_MATCH)
    }
    private val authority = "com.dorvetor.unblock.video.provider"
    private val uriMatcher: UriMatcher
        get() = uriMatcherLazy.value

    init {
        uriMatcher.addURI(authority, "uuid", uuidCode)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return when (uriMatcher.match(uri)) {
            uuidCode -> "vnd.android.cursor.dir/vnd.com.example.app.provider.table1"
            else -> null
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        var insertedUri: Uri? = null
        if (dbHelper != null) {
            val db = dbHelper!!.readableDatabase
            when (uriMatcher.match(uri)) {
                uuidCode -> {
                    val id = db.insert("uuid", null, values)
                    // db.insert returns the new row id, or -1 when the insert fails, in which case
                    // the returned URI ends in /-1.
                    insertedUri = Uri.parse("content://$authority/uuid/$id")
                }
            }
        }
        return insertedUri
    }

    override fun onCreate(): Boolean {
        dbHelper = DatabaseHelper(context)
        return false
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // Stays null, and is returned as null, when the URI does not match or the helper or
        // database is missing.
        var cursor: Cursor? = null
        when (uriMatcher.match(uri)) {
            uuidCode -> {
                if (dbHelper != null) {
                    val db = dbHelper!!.readableDatabase
                    if (db != null) {
                        cursor = db.query(
                            "uuid", projection, selection, selectionArgs,
                            null, null, sortOrder
                        )
                    }
                }
            }
        }
        return cursor
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        var updatedRows = 0
        if (dbHelper != null) {
            val db = dbHelper!!.writableDatabase
            when (uriMatcher.match(uri)) {
                uuidCode -> {
                    updatedRows = db.update("uuid", values, selection, selectionArgs)
                }
            }
        }
        return updatedRows
    }
}
