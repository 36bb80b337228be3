/*
 * Shows the signed-in user's batches and echoes row events below the list. onCreate injects the
 * upload manager and schedulers, connects the adapter and this activity as its callback, and then
 * fetches the batches on the io scheduler. The answer is handed to the adapter on the ui
 * scheduler. Taps and check-box changes come back through the two Callback methods, and each one
 * overwrites the result text. The fetch is held in a composite disposable that onDestroy clears,
 * so an answer arriving after that is not delivered.
 */
package batchprogress

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cj.SchedulerProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.network.retrofit.RetrofitException
import co.jones.fkuzu.R
import io.reactivex.disposables.CompositeDisposable
import k7.UploadManager
import javax.inject.Inject

/** The signed-in user's batches through [BatchProgressAdapter]; taps and selections show below the list. */
class BatchProgressActivity : AppCompatActivity(), BatchProgressAdapter.Callback {

    @Inject
    lateinit var uploadManager: UploadManager

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    private val disposables = CompositeDisposable()
    val adapter = BatchProgressAdapter(true)
    lateinit var result: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as ClassplusApplication).component.inject(this)
        setContentView(R.layout.activity_list_host)
        result = findViewById(R.id.tv_result)
        // The callback is set before any items arrive, so every row bound later gets a callback
        // that is not null.
        adapter.setCallback(this)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@BatchProgressActivity)
            adapter = this@BatchProgressActivity.adapter
        }
        // The token and user id are read once, when the screen starts. The list stays empty until
        // the answer comes, and a failure shows only the error's message in a toast.
        disposables.add(uploadManager.getUserBatches(uploadManager.accessToken, uploadManager.userId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ adapter.setItems(it.data) }, { e ->
                Toast.makeText(this, (e as RetrofitException).message, Toast.LENGTH_SHORT).show()
            }))
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /**
     * The four values come from the row. The fourth one is the row's batch code (as the view
     * holder passes it), formatted into batch_clicked.
     */
    override fun onItemClicked(position: Int, title: String, id: Int, name: String) {
        result.text = getString(R.string.batch_clicked, position, title, id, name)
    }

    override fun onSelectionChanged(selected: Boolean, label: String) {
        // The same text view is reused, so only the latest tap or selection is shown.
        result.text = getString(if (selected) R.string.batch_selected else R.string.batch_unselected, label)
    }
}
