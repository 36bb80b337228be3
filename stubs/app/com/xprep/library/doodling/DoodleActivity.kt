// Stand-in for the doodle editor's DoodleActivity, which no registry serves: it lists the images
// it is given (FILE_PATHS_LIST) and, on Done, hands them back unchanged as the edited images
// (EDITED_IMAGE_PATHS).
package com.xprep.library.doodling

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import co.jones.fkuzu.R
import com.xprep.library.doodling.models.SelectedFile

class DoodleActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val files = intent.getParcelableArrayListExtra<SelectedFile>("FILE_PATHS_LIST")
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = files.orEmpty().joinToString("\n") { it.path.orEmpty() } })
            addView(Button(context).apply {
                id = R.id.btn_done
                setText(R.string.homework_done)
                setOnClickListener {
                    setResult(RESULT_OK, Intent().putParcelableArrayListExtra("EDITED_IMAGE_PATHS", files))
                    finish()
                }
            })
        })
    }
}
