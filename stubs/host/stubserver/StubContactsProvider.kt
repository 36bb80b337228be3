package stubserver

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone

/**
 * Stand-in for the device's contacts provider, which Robolectric lacks: phone rows held in an
 * in-memory SQLite table, answering queries on the phones URI with the caller's projection,
 * selection and sort order. Rows come from [insert] (see [Host.addContact]); as on a device, an
 * insert notifies the phones URI, which the cursors it handed out watch.
 */
class StubContactsProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, ${Phone.DISPLAY_NAME} TEXT, ${Phone.NUMBER} TEXT)")
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        db.query("phones", projection, selection, selectionArgs, null, null, sortOrder)
            .apply { setNotificationUri(context!!.contentResolver, Phone.CONTENT_URI) }

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        Uri.withAppendedPath(Phone.CONTENT_URI, db.insert("phones", null, values).toString())
            .also { context!!.contentResolver.notifyChange(Phone.CONTENT_URI, null) }

    override fun getType(uri: Uri): String? = null
    /**
     * Deletes and updates change nothing and return 0, unlike the device's contacts provider,
     * which removes or changes rows.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
