/*
 * Holds the root of homework_create_update and its views, found once at construction, where a
 * missing id fails. Fields typed as switches, edit texts, text views and lists give callers direct
 * access to the form's values and attachment lists. Rows and links typed as plain View serve for
 * clicks and visibility.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import co.jones.fkuzu.R

/** View binding of homework_create_update; each field is the view whose id is its name in snake case. */
class HomeworkCreateUpdateBinding private constructor(private val rootView: View) : ViewBinding {
    val btnSave: Button = rootView.findViewById(R.id.btn_save)
    /**
     * Each switch has its own row (llLateSubmission, llNotifyAfterDeadline, llSendSms), so a row
     * and its switch are separate views that can be hidden or clicked separately.
     */
    val switchLateSubmission: SwitchCompat = rootView.findViewById(R.id.switch_late_submission)
    val switchNotifyAfterDeadline: SwitchCompat = rootView.findViewById(R.id.switch_notify_after_deadline)
    val switchSendSms: SwitchCompat = rootView.findViewById(R.id.switch_send_sms)
    val edtNotes: EditText = rootView.findViewById(R.id.edt_notes)
    val edtTopic: EditText = rootView.findViewById(R.id.edt_topic)
    val llStudents: View = rootView.findViewById(R.id.ll_students)
    val tvOptions: View = rootView.findViewById(R.id.tv_options)
    val tvAttachFiles: View = rootView.findViewById(R.id.tv_attach_files)
    val llDeadline: View = rootView.findViewById(R.id.ll_deadline)
    val llStartDate: View = rootView.findViewById(R.id.ll_start_date)
    val tvChangeStudents: View = rootView.findViewById(R.id.tv_change_students)
    /**
     * Audio, video and image attachments each have their own list, and each list shows nothing
     * until it is given an adapter.
     */
    val rvAudioAttachments: RecyclerView = rootView.findViewById(R.id.rv_audio_attachments)
    val rvVideoAttachments: RecyclerView = rootView.findViewById(R.id.rv_video_attachments)
    val rvImageAttachments: RecyclerView = rootView.findViewById(R.id.rv_image_attachments)
    val ivClearDeadline: View = rootView.findViewById(R.id.iv_clear_deadline)
    val llLateSubmission: View = rootView.findViewById(R.id.ll_late_submission)
    val tvSelectedStudents: TextView = rootView.findViewById(R.id.tv_selected_students)
    val llNotifyAfterDeadline: View = rootView.findViewById(R.id.ll_notify_after_deadline)
    val llSendSms: View = rootView.findViewById(R.id.ll_send_sms)
    val tvStartDateHint: View = rootView.findViewById(R.id.tv_start_date_hint)
    /**
     * The start date and the deadline each have a clickable row and a text field for the chosen
     * date. The start date also has a separate hint view.
     */
    val tvStartDate: TextView = rootView.findViewById(R.id.tv_start_date)
    val tvDeadlineDate: TextView = rootView.findViewById(R.id.tv_deadline_date)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            HomeworkCreateUpdateBinding(inflater.inflate(R.layout.homework_create_update, parent, attachToParent))
    }
}
