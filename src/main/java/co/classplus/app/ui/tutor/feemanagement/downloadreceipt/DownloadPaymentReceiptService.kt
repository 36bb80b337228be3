package co.classplus.app.ui.tutor.feemanagement.downloadreceipt

import android.app.Service
import android.content.Intent
import android.os.Environment
import android.os.IBinder
import co.classplus.app.ClassplusApplication
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import utils.Logger2
import java.io.File

/**
 * Downloads a receipt through the app's API client into the app's downloads folder as
 * receipt_<last part of the URL>.json. The URL is "param_download_url" in the "param_bundle" extra.
 */
class DownloadPaymentReceiptService : Service() {

    private val disposables = CompositeDisposable()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent!!.getBundleExtra("param_bundle")!!.getString("param_download_url")!!
        val uploadManager = (application as ClassplusApplication).component.uploadManager()
        val file = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "receipt_${url.substringAfterLast('/')}.json")
        disposables.add(uploadManager.downloadFile(uploadManager.accessToken, url)
            .subscribeOn(Schedulers.io())
            .subscribe({ body ->
                body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                stopSelf(startId)
            }, {
                Logger2.logException(it)
                stopSelf(startId)
            }))
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
