package launcher

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.junit.Test
import stubserver.Host
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command's runner (scripts/start.sh): starts the launcher under Robolectric, opens the
 * screen named by the `screen` property (none: the launcher itself) and saves a screenshot of
 * what is on top to target/screens/<name>.png. The stub API server runs meanwhile, with the seeded
 * user named by the `user` property (default: the tutor) signed in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // A missing property gives an empty name, which stays on the launcher.
        val screen = System.getProperty("screen").orEmpty().trim()
        val server = Host.start(System.getProperty("user").orEmpty().ifBlank { "tutor" })
        val app = RuntimeEnvironment.getApplication()
        // The user allows what the app asks for.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        if (screen.isNotEmpty()) launcher.open(screen)
        settle()
        var top: Activity = launcher
        // Robolectric only records the activity that open starts, so it is built here from that
        // intent.
        shadowOf(launcher).nextStartedActivity?.let { intent ->
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            top = Robolectric.buildActivity(type, intent).setup().get()
            settle()
        }
        // A dialog still showing is captured instead of the activity beneath it.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val root = dialog?.window?.decorView ?: top.window.decorView
        val file = File("target/screens/${screen.ifEmpty { "launcher" }}.png")
        snap(root, file)
        println("Screenshot: ${file.absolutePath}")
        server.stop()
    }

    /** Lets work that comes back from other threads (loaders, coroutines) reach the screen. */
    private fun settle() = repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    private fun snap(root: View, file: File) {
        // Exactly 1080 wide and at most 1920 tall.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        // The height is at least 1, since createBitmap rejects zero.
        val bitmap = Bitmap.createBitmap(root.measuredWidth, maxOf(root.measuredHeight, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
