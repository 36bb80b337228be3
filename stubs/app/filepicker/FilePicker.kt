// Stand-in for the file picker library (filepicker.FilePicker), which no registry serves: a plain
// screen that lists the files on the device (images only for the image picker), lets the user tick
// up to the limit, and returns their uris to the launching activity as SELECTED_PHOTOS (request
// 233) or SELECTED_DOCS (request 234).
package filepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.webkit.MimeTypeMap
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import co.jones.fkuzu.R
import filesort.FileSortType

class FilePicker private constructor() {
    private var maxSelection = 1
    private var selectedUris = ArrayList<Uri>()
    private var theme = 0
    private var multiSelect = false
    private var sortType = FileSortType.NONE

    fun setMaxSelection(max: Int) = apply { maxSelection = max }
    fun setSelectedUris(uris: ArrayList<Uri>) = apply { selectedUris = uris }
    fun setTheme(theme: Int) = apply { this.theme = theme }
    fun setMultiSelect(multiSelect: Boolean) = apply { this.multiSelect = multiSelect }
    fun setSortType(sortType: FileSortType) = apply { this.sortType = sortType }

    fun launchFilePicker(activity: Activity) = launch(activity, REQUEST_CODE_DOC)
    fun launchImagePicker(activity: Activity) = launch(activity, REQUEST_CODE_PHOTO)

    private fun launch(activity: Activity, requestCode: Int) = activity.startActivityForResult(
        Intent(activity, FilePickerActivity::class.java)
            .putExtra(EXTRA_MAX, if (multiSelect) maxSelection else 1)
            .putParcelableArrayListExtra(EXTRA_SELECTED, selectedUris)
            .putExtra(EXTRA_THEME, theme)
            .putExtra(EXTRA_SORT, sortType.name)
            .putExtra(EXTRA_PHOTOS, requestCode == REQUEST_CODE_PHOTO),
        requestCode
    )

    companion object {
        const val REQUEST_CODE_PHOTO = 233
        const val REQUEST_CODE_DOC = 234
        internal const val EXTRA_MAX = "max"
        internal const val EXTRA_SELECTED = "selected"
        internal const val EXTRA_THEME = "theme"
        internal const val EXTRA_SORT = "sort"
        internal const val EXTRA_PHOTOS = "photos"

        fun create() = FilePicker()
    }
}

/** The picking screen: one ticked row per chosen file, Done returns the ticked ones. */
class FilePickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(intent.getIntExtra(FilePicker.EXTRA_THEME, 0))
        super.onCreate(savedInstanceState)
        val photos = intent.getBooleanExtra(FilePicker.EXTRA_PHOTOS, false)
        val max = intent.getIntExtra(FilePicker.EXTRA_MAX, 1)
        val selected = intent.getParcelableArrayListExtra<Uri>(FilePicker.EXTRA_SELECTED).orEmpty()
        var files = Environment.getExternalStorageDirectory().walkTopDown().filter { file ->
            file.isFile && (!photos || MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())?.startsWith("image/") == true)
        }.toList()
        if (intent.getStringExtra(FilePicker.EXTRA_SORT) == FileSortType.NAME.name) files = files.sortedBy { it.name.lowercase() }
        val uris = files.map { Uri.fromFile(it) }

        setContentView(R.layout.activity_select_homework_student)
        val list = findViewById<ListView>(R.id.list_view).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_multiple_choice, files.map { it.name })
            uris.forEachIndexed { index, uri -> setItemChecked(index, uri in selected) }
            setOnItemClickListener { _, _, position, _ -> if (checkedItemCount > max) setItemChecked(position, false) }
        }
        findViewById<Button>(R.id.btn_done).setOnClickListener {
            val picked = ArrayList(uris.filterIndexed { index, _ -> list.isItemChecked(index) })
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra(if (photos) "SELECTED_PHOTOS" else "SELECTED_DOCS", picked))
            finish()
        }
    }
}
