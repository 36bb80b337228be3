package utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/** Opens deeplinks: the screen or page that handles the link's address. */
object Navigator {

    fun open(context: Context, deeplink: DeeplinkModel) = openDeeplink(context, deeplink, null)

    /** Starts the view of [deeplink]'s address, with [extras] added to the intent when given. */
    fun openDeeplink(context: Context, deeplink: DeeplinkModel, extras: Bundle?) {
        // An implicit view intent; startActivity throws ActivityNotFoundException if nothing on
        // the device handles the url.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplink.url))
        // Extras are merged into the intent, overwriting keys with the same name.
        extras?.let { intent.putExtras(it) }
        context.startActivity(intent)
    }
}
