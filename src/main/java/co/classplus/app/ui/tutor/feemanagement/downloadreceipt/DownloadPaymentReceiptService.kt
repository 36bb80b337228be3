/*
 * Each start command runs one download: the URL comes from the start intent, the upload manager
 * fetches it with its access token on an I/O thread, and the response body is streamed into the
 * target file. Success and failure end the same way, with a notification whose id is the start id
 * and a stopSelf for that start. All subscriptions sit in one CompositeDisposable, which onDestroy
 * clears.
 */
package co.classplus.app.ui.tutor.feemanagement.downloadreceipt

import android.app.Service
import android.content.Intent
import android.os.Environment
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import co.classplus.app.ClassplusApplication
import co.jones.fkuzu.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import utils.Logger2
import java.io.File

private const val CHANNEL = "receipts"

/**
 * Downloads a receipt through the app's API client into the app's downloads folder as
 * receipt_<last part of the URL>.json. The URL is "param_download_url" in the "param_bundle" extra.
 * When it ends, a notification names the saved file or says the download failed.
 */
class DownloadPaymentReceiptService : Service() {

    private val disposables = CompositeDisposable()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The intent, the bundle and the URL must all be present, or this line throws before any
        // download begins.
        val url = intent!!.getBundleExtra("param_bundle")!!.getString("param_download_url")!!
        val uploadManager = (application as ClassplusApplication).component.uploadManager()
        // A URL ending in /r/abc gives receipt_abc.json, and a URL with no slash keeps all of its
        // text. A repeat download of the same URL overwrites the file.
        val file = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "receipt_${url.substringAfterLast('/')}.json")
        disposables.add(uploadManager.downloadFile(uploadManager.accessToken, url)
            .subscribeOn(Schedulers.io())
            .subscribe({ body ->
                body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                notify(startId, getString(R.string.receipt_saved, file.path))
                // stopSelf(startId) stops the service only when this is the latest start, so a
                // download that ends early leaves later ones running.
                stopSelf(startId)
            }, {
                Logger2.logException(it)
                notify(startId, getString(R.string.receipt_download_failed))
                stopSelf(startId)
            }))
        return START_NOT_STICKY
    }

    private fun notify(id: Int, text: String) = NotificationManagerCompat.from(this).run {
        createNotificationChannel(NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.receipts)).build())
        notify(id, NotificationCompat.Builder(this@DownloadPaymentReceiptService, CHANNEL).setSmallIcon(R.drawable.ic_receipt_notification)
            .setContentTitle(getString(R.string.receipt)).setContentText(text).build())
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
