/*
 * Lets a tutor pick students of a batch for a homework. onCreate injects the manager and
 * schedulers, wires Done and fetches the students. show keeps the list and ticks rows from the
 * incoming selection, and done splits the rows by their checked state into the result. Positions
 * in students and in the ListView match. If Done is tapped before the answer arrives, students is
 * empty and the result is all selected with no ids.
 */
package co.classplus.app.ui.tutor.batchdetails.homework.selectStudent

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import cj.SchedulerProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.network.retrofit.RetrofitException
import co.jones.fkuzu.R
import io.reactivex.disposables.CompositeDisposable
import k7.BatchStudent
import k7.UploadManager
import javax.inject.Inject

/**
 * Lists the batch's students (EXTRA_BATCH_CODE) with the given selection ticked and returns the
 * choice as the form reads it: opened with all selected, all selected with the unticked ids as the
 * excluded ones; otherwise the ticked ids and no unselected, all selected when every one is ticked.
 */
class SelectHomeworkStudentActivity : AppCompatActivity() {

    @Inject
    lateinit var uploadManager: UploadManager

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    private val disposables = CompositeDisposable()
    /**
     * Indexed like the ListView rows, so a row's position finds its student.
     */
    private var students: List<BatchStudent> = emptyList()
    private lateinit var list: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as ClassplusApplication).component.inject(this)
        setContentView(R.layout.activity_select_homework_student)
        list = findViewById(R.id.list_view)
        findViewById<Button>(R.id.btn_done).setOnClickListener { done() }
        // On failure only a toast shows, and the list stays empty.
        disposables.add(uploadManager.getHomeworkStudents(uploadManager.accessToken, intent.getStringExtra(EXTRA_BATCH_CODE))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ show(it.data) }, { e ->
                Toast.makeText(this, (e as RetrofitException).message, Toast.LENGTH_SHORT).show()
            }))
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun show(students: List<BatchStudent>) {
        this.students = students
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, students.map { it.name })
        val allSelected = intent.getBooleanExtra(EXTRA_IS_ALL_SELECTED, false)
        val selected = intent.getIntegerArrayListExtra(EXTRA_SELECTED_ITEMS).orEmpty()
        val unselected = intent.getIntegerArrayListExtra(EXTRA_UNSELECTED_ITEMS).orEmpty()
        // With all selected and unselected [7], every student but 7 is ticked. Without all
        // selected and with selected [3, 5], only students 3 and 5 are ticked.
        students.forEachIndexed { index, student ->
            list.setItemChecked(index, if (allSelected) student.studentId !in unselected else student.studentId in selected)
        }
    }

    private fun done() {
        // Pairs each student with its row position and splits the pairs into checked and
        // unchecked.
        val (ticked, unticked) = students.withIndex().partition { list.isItemChecked(it.index) }
        // If the screen opened all selected, the result stays all selected even when every row is
        // unticked. Otherwise all selected means no row is left unticked. For example, with three
        // students all ticked, the result is all selected, with three selected ids and no
        // unselected ones.
        val allSelected = intent.getBooleanExtra(EXTRA_IS_ALL_SELECTED, false) || unticked.isEmpty()
        setResult(RESULT_OK, Intent()
            .putExtra(EXTRA_IS_ALL_SELECTED, allSelected)
            .putIntegerArrayListExtra(EXTRA_SELECTED_ITEMS, ArrayList(ticked.map { it.value.studentId }))
            .putIntegerArrayListExtra(EXTRA_UNSELECTED_ITEMS, ArrayList(if (allSelected) unticked.map { it.value.studentId } else emptyList())))
        // The result is set first, so the caller receives it when the screen closes.
        finish()
    }

    /**
     * The same keys serve both the incoming extras and the returned result.
     */
    companion object {
        const val EXTRA_BATCH_CODE = "EXTRA_BATCH_CODE"
        const val EXTRA_IS_ALL_SELECTED = "EXTRA_IS_ALL_SELECTED"
        const val EXTRA_SELECTED_ITEMS = "EXTRA_SELECTED_ITEMS"
        const val EXTRA_UNSELECTED_ITEMS = "EXTRA_UNSELECTED_ITEMS"
    }
}
