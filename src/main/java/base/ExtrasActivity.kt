package base

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * A screen the app only opens: it shows the extras it was started with, one per line, and
 * answers OK to a caller waiting on a result.
 */
open class ExtrasActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = javaClass.simpleName
        val extras = intent.extras
        // Keys are sorted so the lines keep one order. Without extras the text is null and the
        // view is empty.
        @Suppress("DEPRECATION")
        val text = extras?.keySet()?.sorted()?.joinToString("\n") { "$it: ${extras.get(it)}" }
        setContentView(TextView(this).apply { setPadding(24, 24, 24, 24); this.text = text })
        // OK is set whatever the extras were. A subclass may replace it after calling super.
        setResult(RESULT_OK)
    }
}
