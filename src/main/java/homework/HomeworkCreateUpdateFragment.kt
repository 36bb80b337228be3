/*
 * Screen for creating or editing a homework assignment: a topic, notes, start and deadline times,
 * the target students, three option switches and up to 20 image, video and audio attachments.
 * Arguments from newInstance are read when the view is created, and in edit mode they fill the
 * fields; dates go from the date picker through the time picker into two Calendar fields, while
 * student ids, picked files, edited images and recordings come back through onActivityResult or
 * the recorder and land in three attachment lists, each shown by its own adapter. The ViewModel is
 * shared with the host activity and supplies settings, MIME lookups and missing-permission lists.
 * On save the inputs are validated and an AssignmentDetail goes to the host through
 * OnHomeworkSaveListener, while the attachments are read through the public getters.
 */
package homework

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.classplus.app.data.model.homework.AssignmentDetail
import co.classplus.app.data.model.notices.history.Attachment
import co.classplus.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity
import co.jones.fkuzu.R
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xprep.library.doodling.DoodleActivity
import com.xprep.library.doodling.models.SelectedFile
import java.io.File
import java.util.Calendar
import java.util.HashSet
import attachments.AttachmentAdapter
import base.BaseFragment
import databinding.BottomSheetAttachNewBinding
import databinding.BottomSheetDialogBinding
import databinding.HomeworkCreateUpdateBinding
import extensions.isNotNullOrEmpty
import extensions.isTrue
import extensions.toVisibility
import filepicker.FilePicker
import filesort.FileSortType
import pickers.DatePickerFragment
import pickers.TimePickerFragment
import utils.AppConstants
import utils.DateUtils2
import utils.FileUtils
import utils.PermissionUseCase
import utils.RecordingFiles
import utils.ViewUtils

/**
 * Holds all form state in its own fields and builds the result model only when saving, so nothing
 * is written to the ViewModel except the batch id.
 */
class HomeworkCreateUpdateFragment : BaseFragment() {

    /**
     * Scoped to the activity in initViewModel, so the host and other fragments of the same
     * activity get the same instance.
     */
    private lateinit var viewModel: HomeworkViewModel
    /**
     * Exists only between onCreateView and onDestroyView; after that requireBinding throws.
     */
    private var binding: HomeworkCreateUpdateBinding? = null
    /**
     * Loaded from the arguments only in edit mode; its id is copied into the saved model.
     */
    private var assignmentDetail: AssignmentDetail? = null

    /**
     * Deadline and start times that are saved; each is replaced by the calendar built in the
     * pickers once a time is confirmed.
     */
    private var submissionCalendar: Calendar? = null
    private var startCalendar: Calendar? = null
    /**
     * Lower bound and initial value for both pickers: the time the view was created, or a past
     * deadline when one is being edited.
     */
    private var nowCalendar: Calendar? = null

    var listener: OnHomeworkSaveListener? = null
    private var batchCode: String? = null
    private var batchId = 0


    /**
     * Created empty in setupAttachmentRecyclers and shared by reference with the adapters, so
     * every change here must be followed by a notify call on the matching adapter.
     */
    private var imageAttachments: ArrayList<Attachment>? = null
    private var videoAttachments: ArrayList<Attachment>? = null
    private var audioAttachments: ArrayList<Attachment>? = null

    private var imageAdapter: AttachmentAdapter? = null
    private var videoAdapter: AttachmentAdapter? = null
    private var audioAdapter: AttachmentAdapter? = null
    /**
     * Set when a recording starts; stopRecording uses it to drop clips of one second or less.
     */
    private var recordingStartTime = 0L

    /**
     * Built once in setupAttachSheet and reused each time showAttachSheet opens it.
     */
    private var attachBottomSheet: BottomSheetDialog? = null


    /**
     * True only after populateFields loaded a non-null attachment list; the pickers then take
     * their limit from attachmentCount instead of from the audio count.
     */
    private var attachmentsLoaded = false


    private var isEditMode = false
    private var totalStudents = 0


    /**
     * With true, everyone is targeted except unselectedStudentIds; with false, only
     * selectedStudentIds are targeted. Both lists travel to and from the student selection
     * activity.
     */
    private var isAllSelected = true
    private var selectedStudentIds: ArrayList<Int>? = ArrayList()
    private var unselectedStudentIds: ArrayList<Int>? = ArrayList()


    private var mediaRecorder: MediaRecorder? = null
    private var isRecording = false
    private var recordingAnimation: LottieAnimationView? = null
    private var recordedAttachment: Attachment? = null

    /**
     * Running count used for the picker limit once attachmentsLoaded is set: filled from the
     * adapters in populateFields, raised by a kept recording and lowered by removals.
     */
    private var attachmentCount = 0

    /**
     * Fails with a NullPointerException outside the view lifecycle, for example from a late
     * callback after onDestroyView.
     */
    private fun requireBinding(): HomeworkCreateUpdateBinding = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = HomeworkCreateUpdateBinding.inflate(inflater, container, false)
        val view = requireBinding().root
        // The ViewModel is obtained here, before onViewCreated runs, because onViewCreated writes
        // to it and reads its settings right away.
        initViewModel()
        return view
    }

    /**
     * A host that does not implement OnHomeworkSaveListener makes attach fail with a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnHomeworkSaveListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroy() {
        // Dropped here so that no save callback reaches a host that is going away.
        listener = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold views after they are destroyed; it is set again if
        // the view is recreated.
        binding = null
    }

    /**
     * The order matters: the arguments set the mode and student count, the recyclers must exist
     * before populateFields adds attachments to their lists, and the default dates must be shown
     * before edit mode replaces them.
     */
    override fun onViewCreated(view: View) {
        arguments?.let {
            isEditMode = it.getBoolean(PARAM_EDIT)
            totalStudents = it.getInt(PARAM_TOTAL_STUDENTS)
            if (isEditMode) {
                assignmentDetail = it.getParcelable<AssignmentDetail>(PARAM_HOMEWORK)
            }
            batchCode = it.getString(PARAM_BATCH_CODE)
            batchId = it.getInt(PARAM_BATCH_ID)
            // Pushed into the shared ViewModel as text.
            viewModel.batchId = batchId.toString()
        }

        // Default deadline is 24 hours and 10 minutes from now, for example 09:00 today gives
        // 09:10 tomorrow.
        submissionCalendar = Calendar.getInstance().apply {
            add(Calendar.MINUTE, 10)
            add(Calendar.HOUR_OF_DAY, 24)
        }
        // Default start is 5 minutes from now, so the defaults begin before the deadline and pass
        // isDateRangeValid.
        startCalendar = Calendar.getInstance().apply {
            add(Calendar.MINUTE, 5)
        }
        nowCalendar = Calendar.getInstance()

        submissionCalendar?.time?.time?.let {
            requireBinding().tvDeadlineDate.text = DateUtils2.formatDate(it)
        }
        startCalendar?.time?.time?.let {
            requireBinding().tvStartDate.text = DateUtils2.formatDate(it)
        }

        requireBinding().edtNotes.movementMethod = ScrollingMovementMethod()
        // Notes and the attachment lists are passed to ViewUtils.setEnabledState with false here.
        ViewUtils.setEnabledState(requireBinding().edtNotes, false)
        ViewUtils.setEnabledState(requireBinding().rvImageAttachments, false)
        ViewUtils.setEnabledState(requireBinding().rvVideoAttachments, false)
        ViewUtils.setEnabledState(requireBinding().rvAudioAttachments, false)

        setupAttachmentRecyclers()
        updateStudentsLabel()
        setupAttachSheet()

        // The SMS switch starts from the ViewModel settings; in edit mode populateFields may
        // override it with the assignment's own value.
        requireBinding().switchSendSms.isChecked = viewModel.settings.isSmsEnabled.isTrue

        if (isEditMode) {
            populateFields()
        }

        // The start-date row and its hint are shown only when the ViewModel reports that a start
        // date is supported.
        requireBinding().llStartDate.visibility = viewModel.hasStartDate.toVisibility()
        requireBinding().tvStartDateHint.visibility = viewModel.hasStartDate.toVisibility()

        setupClickListeners()
    }

    @SuppressLint("SetTextI18n")
    private fun populateFields() {
        assignmentDetail?.let { data ->
            requireBinding().edtTopic.setText(data.topic ?: "")
            requireBinding().edtNotes.setText(data.notes ?: "")

            if (data.submissionDate != -1L) {
                submissionCalendar?.timeInMillis = data.submissionDate
                // With a deadline already in the past, the picker lower bound moves back to that
                // deadline, so the stored date can be picked again.
                if (data.submissionDate < System.currentTimeMillis()) {
                    nowCalendar?.timeInMillis = data.submissionDate
                }
            }

            if (data.startDate != -1L) {
                startCalendar?.timeInMillis = data.startDate
            }

            submissionCalendar?.time?.time?.let {
                requireBinding().tvDeadlineDate.text = DateUtils2.formatDate(it)
            }
            startCalendar?.time?.time?.let {
                requireBinding().tvStartDate.text = DateUtils2.formatDate(it)
            }

            requireBinding().ivClearDeadline.visibility = requireBinding().tvDeadlineDate.text.isNotEmpty().toVisibility()

            totalStudents = data.totalStudentsInBatch

            // All-selected with 4 excluded out of 30 shows "26 students"; with no exclusions it
            // shows the all-students text.
            if (assignmentDetail?.allSelected.isTrue) {
                isAllSelected = true
                if (data.unselectedStudents != null && data.unselectedStudents!!.size > 0) {
                    val count = data.unselectedStudents!!.size
                    requireBinding().tvSelectedStudents.visibility = View.VISIBLE
                    requireBinding().tvSelectedStudents.text = "${totalStudents - count} ${getString(R.string.text_students)}"
                } else {
                    requireBinding().tvSelectedStudents.visibility = View.VISIBLE
                    requireBinding().tvSelectedStudents.setText(R.string.all_students)
                }
            } else {
                isAllSelected = false
                // Either list may be null or empty and then counts as 0; for example 10 selected
                // and 2 unselected show "8 students".
                val unselectedCount = if (data.unselectedStudents != null && data.unselectedStudents!!.size > 0) data.unselectedStudents!!.size else 0
                val selectedCount = if (data.selectedStudents != null && data.selectedStudents!!.size > 0) data.selectedStudents!!.size else 0
                requireBinding().tvSelectedStudents.visibility = View.VISIBLE
                requireBinding().tvSelectedStudents.text = "${selectedCount - unselectedCount} ${getString(R.string.text_students)}"
            }

            // These replace the empty lists given at field creation, so they may become null when
            // the assignment has none.
            selectedStudentIds = data.selectedStudents
            unselectedStudentIds = data.unselectedStudents

            // Each attachment is sorted by the MIME type of its url: images, then videos, and any
            // other type goes to audio.
            data.attachments?.let { attachments ->
                attachments.forEach { attachment ->
                    val mime = viewModel.getMimeType(attachment.url)
                    when {
                        FileUtils.isImage(mime) -> imageAttachments?.add(attachment)
                        FileUtils.isVideo(mime) -> videoAttachments?.add(attachment)
                        else -> audioAttachments?.add(attachment)
                    }
                }

                // Marked as loaded even when the list is empty, which switches the pickers to the
                // limit from attachmentCount.
                attachmentsLoaded = true
                imageAdapter?.notifyDataSetChanged()
                videoAdapter?.notifyDataSetChanged()
                audioAdapter?.notifyDataSetChanged()

                if (imageAdapter != null && videoAdapter != null && audioAdapter != null) {
                    // The three adapters share the lists filled above, so their sum equals the
                    // number of loaded attachments.
                    attachmentCount = imageAdapter!!.itemCount + videoAdapter!!.itemCount + audioAdapter!!.itemCount
                }
            }

            // Each flag is stored as a YES/NO value; -1 leaves the switch as it is.
            if (data.notifyAfterDeadline != -1) {
                requireBinding().switchNotifyAfterDeadline.isChecked = data.notifyAfterDeadline == AppConstants.YesNo.YES.value
            }

            if (data.lateSubmission != -1) {
                requireBinding().switchLateSubmission.isChecked = data.lateSubmission == AppConstants.YesNo.YES.value
            }

            if (data.sendSms != -1) {
                requireBinding().switchSendSms.isChecked = data.sendSms == AppConstants.YesNo.YES.value
            }

            requireBinding().btnSave.setText(R.string.save_changes)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateStudentsLabel() {
        requireBinding().tvSelectedStudents.visibility = View.VISIBLE
        if (isAllSelected) {
            // For example 30 students with 3 excluded shows "27 students".
            if (unselectedStudentIds != null && unselectedStudentIds?.size!! > 0) {
                requireBinding().tvSelectedStudents.text = "${totalStudents - unselectedStudentIds?.size!!} ${getString(R.string.text_students)}"
            } else {
                requireBinding().tvSelectedStudents.setText(R.string.all_students)
            }
        } else {
            // A manual selection that covers every student in the batch is shown as all students.
            if (selectedStudentIds != null && selectedStudentIds?.size == totalStudents) {
                requireBinding().tvSelectedStudents.setText(R.string.all_students)
            } else {
                requireBinding().tvSelectedStudents.text = "${selectedStudentIds?.size} ${getString(R.string.text_students)}"
            }
        }
    }

    /**
     * Gives each media type its own list, adapter and vertical layout; the lists are created here,
     * so this must run before anything adds attachments.
     */
    private fun setupAttachmentRecyclers() {
        requireBinding().rvImageAttachments.setHasFixedSize(true)
        requireBinding().rvImageAttachments.setLayoutManager(LinearLayoutManager(baseActivity()))
        imageAttachments = ArrayList()
        imageAdapter = AttachmentAdapter(baseActivity(), imageAttachments, viewModel, false, true)
        requireBinding().rvImageAttachments.setAdapter(imageAdapter)
        // Removal in the adapter is routed back here so the fragment's list and attachmentCount
        // change together.
        imageAdapter?.onRemoveListener = object : AttachmentAdapter.OnRemoveListener {
            override fun removeAttachment(attachment: Attachment) {
                removeImageAttachment(attachment)
            }
        }

        requireBinding().rvVideoAttachments.setHasFixedSize(true)
        requireBinding().rvVideoAttachments.setLayoutManager(LinearLayoutManager(baseActivity()))
        videoAttachments = ArrayList()
        videoAdapter = AttachmentAdapter(baseActivity(), videoAttachments, viewModel, false, true)
        requireBinding().rvVideoAttachments.setAdapter(videoAdapter)
        videoAdapter?.onRemoveListener = object : AttachmentAdapter.OnRemoveListener {
            override fun removeAttachment(attachment: Attachment) {
                removeVideoAttachment(attachment)
            }
        }

        requireBinding().rvAudioAttachments.setHasFixedSize(true)
        requireBinding().rvAudioAttachments.setLayoutManager(LinearLayoutManager(baseActivity()))
        audioAttachments = ArrayList()
        audioAdapter = AttachmentAdapter(baseActivity(), audioAttachments, viewModel, false, true)
        requireBinding().rvAudioAttachments.setAdapter(audioAdapter)
        audioAdapter?.onRemoveListener = object : AttachmentAdapter.OnRemoveListener {
            override fun removeAttachment(attachment: Attachment) {
                removeAudioAttachment(attachment)
            }
        }
    }

    /**
     * An attachment whose id is -1 is not subtracted from attachmentCount when removed.
     */
    private fun removeImageAttachment(attachment: Attachment) {
        if (attachment.id != -1) {
            attachmentCount--
        }
        imageAttachments?.remove(attachment)
        imageAdapter?.notifyDataSetChanged()
    }

    private fun removeVideoAttachment(attachment: Attachment) {
        if (attachment.id != -1) {
            attachmentCount--
        }
        videoAttachments?.remove(attachment)
        videoAdapter?.notifyDataSetChanged()
    }

    private fun removeAudioAttachment(attachment: Attachment) {
        // Unlike image and video removal, this always lowers attachmentCount.
        attachmentCount--
        audioAttachments?.remove(attachment)
        audioAdapter?.notifyDataSetChanged()
    }

    // Local paths of attachments that have no uploaded url yet
    private fun getLocalPaths(list: ArrayList<Attachment>?): ArrayList<String> {
        val res = ArrayList<String>()
        list?.forEach {
            // Trimming every char up to a space also removes control characters, so a url of only
            // spaces counts as not uploaded.
            if (it.url.trim { c -> c <= ' ' }.isEmpty()) {
                res.add(it.localPath)
            }
        }
        return res
    }

    /**
     * Injection runs before the provider lookup that reads vmFactory.
     */
    private fun initViewModel() {
        activityComponent().inject(this)
        viewModel = ViewModelProvider(requireActivity(), vmFactory).get(HomeworkViewModel::class.java)
    }

    /**
     * Chooses a date on a fresh calendar, then hands it to the time picker; isStart says whether
     * the start or the deadline field receives it.
     */
    private fun showDatePicker(isStart: Boolean) {
        clearFocusAndHideKeyboard()
        // Seconds and milliseconds of this calendar stay at the moment the picker was opened,
        // because only date, hour and minute are set later.
        val calendar = Calendar.getInstance()

        val datePicker = DatePickerFragment().apply {
            nowCalendar?.let {
                setDate(it.get(Calendar.YEAR), it.get(Calendar.MONTH), it.get(Calendar.DAY_OF_MONTH))
                // Dates before nowCalendar cannot be picked; in edit mode with a past deadline
                // that lower bound is the old deadline.
                setMinDate(it.timeInMillis)
            }
            setOnDateSetListener { year, month, dayOfMonth ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                showTimePicker(calendar, isStart)
            }
        }

        // The field is replaced by the new calendar only once a time is set, so a cancelled picker
        // keeps the shown date.
        datePicker.show(childFragmentManager, DatePickerFragment.TAG)
    }

    /**
     * Sets hour and minute on the calendar from the date picker, then shows it and stores it as
     * the start or deadline calendar.
     */
    private fun showTimePicker(calendar: Calendar, isStart: Boolean) {
        val timePicker = TimePickerFragment().apply {
            nowCalendar?.let {
                // The initial time comes from nowCalendar, not from the calendar being edited.
                setInitialTime(it.get(Calendar.HOUR_OF_DAY), it.get(Calendar.MINUTE), false)
            }
            setOnTimeSetListener { hour, minute ->
                if (!isEditMode && viewModel.isTimeCurrent(calendar, hour, minute)) {
                    if (isStart) {
                        showMessage(getString(R.string.submission_start_date_cant_be_current))
                    } else {
                        showMessage(getString(R.string.submission_date_cant_be_current))
                    }
                    showTimePicker(calendar, isStart)
                    return@setOnTimeSetListener
                }

                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)

                if (isStart) {
                    requireBinding().tvStartDate.text = DateUtils2.formatDate(calendar.time.time)
                } else {
                    requireBinding().tvDeadlineDate.text = DateUtils2.formatDate(calendar.time.time)
                }

                // The clear button follows whether the deadline label has text, which it always
                // has once a time was confirmed.
                requireBinding().ivClearDeadline.visibility = if (requireBinding().tvDeadlineDate.text.isNotEmpty()) View.VISIBLE else View.GONE

                // The field is replaced last, so a rejected time above leaves the old calendar in
                // use.
                if (isStart) {
                    startCalendar = calendar
                } else {
                    submissionCalendar = calendar
                }
            }
        }
        timePicker.show(childFragmentManager, TimePickerFragment.TAG)
    }

    /**
     * Returns false when the start is missing or later than the deadline; without start-date
     * support it returns true.
     */
    private fun isDateRangeValid(): Boolean {
        if (viewModel.hasStartDate) {
            // A null deadline calendar returns false with no message.
            submissionCalendar?.let { submission ->
                if (requireBinding().tvStartDate.text != requireBinding().tvDeadlineDate.text) {
                    // before() is false for equal times, so a deadline equal to the start would
                    // still pass this line.
                    if (!submission.time.before(startCalendar?.time)) {
                        return true
                    }
                }
                showMessage(getString(R.string.submission_deadline_should_be_after_start_date_and_time))
            }
            return false
        }
        return true
    }

    private fun clearFocusAndHideKeyboard() {
        requireBinding().edtTopic.clearFocus()
        requireBinding().edtNotes.clearFocus()
        hideKeyboard()
    }

    /**
     * Images, then audio, then video: local paths of every attachment whose url is still blank.
     */
    fun getAllLocalPaths(): ArrayList<String> {
        val paths = ArrayList<String>()
        paths.addAll(getLocalPaths(imageAttachments))
        paths.addAll(getLocalPaths(audioAttachments))
        paths.addAll(getLocalPaths(videoAttachments))
        return paths
    }

    /**
     * Each option row toggles its switch, so a tap anywhere in the row works like a tap on the
     * switch itself.
     */
    private fun setupClickListeners() {
        requireBinding().llLateSubmission.setOnClickListener {
            requireBinding().switchLateSubmission.isChecked = !requireBinding().switchLateSubmission.isChecked
        }

        requireBinding().llNotifyAfterDeadline.setOnClickListener {
            requireBinding().switchNotifyAfterDeadline.isChecked = !requireBinding().switchNotifyAfterDeadline.isChecked
        }

        requireBinding().llSendSms.setOnClickListener {
            requireBinding().switchSendSms.isChecked = !requireBinding().switchSendSms.isChecked
        }

        requireBinding().llDeadline.setOnClickListener { showDatePicker(false) }
        requireBinding().tvDeadlineDate.setOnClickListener { showDatePicker(false) }

        requireBinding().llStartDate.setOnClickListener { showDatePicker(true) }
        requireBinding().tvStartDate.setOnClickListener { showDatePicker(true) }

        requireBinding().llStudents.setOnClickListener {
            openStudentSelection()
        }

        requireBinding().tvChangeStudents.setOnClickListener {
            openStudentSelection()
        }

        requireBinding().tvAttachFiles.setOnClickListener {
            showAttachSheet()
        }

        requireBinding().tvOptions.setOnClickListener {
            showOptionsSheet()
        }

        requireBinding().btnSave.setOnClickListener {
            validateAndSave()
        }
    }

    /**
     * Runs validateInputs first; only in create mode is the deadline then checked against the
     * current time.
     */
    private fun validateAndSave() {
        val current = Calendar.getInstance()
        if (validateInputs()) {
            // A null deadline counts as 0 and is therefore always in the past.
            if (!isEditMode && current.timeInMillis > (submissionCalendar?.timeInMillis ?: 0)) {
                showMessage(getString(R.string.submission_date_cant_be_current))
            } else {
                submitAssignment()
            }
        }
    }

    /**
     * Checks in order: a visible students label, a non-empty topic of at least 3 chars, a deadline
     * label, a start label when start dates are supported, then the date range; the first failure
     * shows its message and stops the rest.
     */
    private fun validateInputs(): Boolean {
        var valid = true

        if (requireBinding().tvSelectedStudents.visibility == View.GONE) {
            valid = false
            showMessage(getString(R.string.please_select_students))
        }

        if (valid) {
            if (!requireBinding().edtTopic.text.isNullOrEmpty()) {
                // A topic of 2 chars such as "ab" fails; "abc" passes.
                if (requireBinding().edtTopic.text.toString().length < 3) {
                    showMessage(getString(R.string.topic_name_more_than_2_chars))
                    valid = false
                } else if (requireBinding().tvDeadlineDate.text.isNullOrEmpty()) {
                    showMessage(getString(R.string.please_select_submission_date))
                    valid = false
                } else if (viewModel.hasStartDate && requireBinding().tvStartDate.text.isNullOrEmpty()) {
                    showMessage(getString(R.string.select_start_date))
                    valid = false
                } else {
                    valid = isDateRangeValid()
                }
            } else {
                showMessage(getString(R.string.Topic_name_required))
                valid = false
            }
        }

        return valid
    }

    /**
     * Builds a fresh model from the form instead of editing the loaded one. Attachments are not
     * put on it; the host reads them through getAllAttachments and getAllLocalPaths.
     */
    private fun submitAssignment() {
        val model = AssignmentDetail()

        // Only edit mode copies an id; in create mode the model keeps AssignmentDetail's default
        // id.
        assignmentDetail?.let { model.id = it.id }

        model.topic = requireBinding().edtTopic.text.toString()
        submissionCalendar?.let { model.submissionDate = it.timeInMillis }
        startCalendar?.let { model.startDate = it.timeInMillis }
        // Empty notes are sent as null, not as an empty string.
        model.notes = if (requireBinding().edtNotes.text.isNullOrEmpty()) null else requireBinding().edtNotes.text.toString()

        model.sendSms = if (requireBinding().switchSendSms.isChecked) AppConstants.YesNo.YES.value else AppConstants.YesNo.NO.value
        model.notifyAfterDeadline = if (requireBinding().switchNotifyAfterDeadline.isChecked) AppConstants.YesNo.YES.value else AppConstants.YesNo.NO.value
        model.lateSubmission = if (requireBinding().switchLateSubmission.isChecked) AppConstants.YesNo.YES.value else AppConstants.YesNo.NO.value

        model.selectedStudents = selectedStudentIds
        model.unselectedStudents = unselectedStudentIds
        // Booleans are sent as 1 or 0, the same form the switches use through YES/NO values.
        model.allSelected = if (isAllSelected) 1 else 0

        listener?.onHomeworkSave(model)
    }

    /**
     * A new sheet is inflated each time it opens; it holds only a close button.
     */
    private fun showOptionsSheet() {
        val bottomSheetDialog = BottomSheetDialog(baseActivity())
        val binding = BottomSheetDialogBinding.inflate(layoutInflater)
        val view = binding.root

        binding.btnClose.setOnClickListener { bottomSheetDialog.dismiss() }

        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showRecordingDialog() {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.layout_dialog_audio_record)

        recordingAnimation = dialog.findViewById(R.id.lavVoice)
        val btnStartStopRecording: Button = dialog.findViewById(R.id.btnStartStopRecording)

        btnStartStopRecording.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    startRecording()
                    true
                }
                MotionEvent.ACTION_UP -> {
                    // Only a recording that really started is stopped, so a failed start followed
                    // by a release does not touch a null recorder.
                    if (isRecording) {
                        if (dialog.isShowing) dialog.dismiss()
                        stopRecording()
                    }
                    true
                }
                else -> false
            }
        }

        dialog.show()
    }

    private fun startRecording() {
        // Without a file to record into, no recorder is created and isRecording stays false.
        val audioFile = RecordingFiles.recordingFile(requireContext()) ?: return

        mediaRecorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(audioFile.path)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setAudioChannels(1)
            // Recording stops at 5 * 60 * 1000 = 300000 ms, that is five minutes, as mono AAC at
            // 16 kbps sampled at 48 kHz.
            setMaxDuration(5 * 60 * 1000)
            setAudioEncodingBitRate(16000)
            setAudioSamplingRate(48000)

            // isRecording and recordedAttachment are set only after prepare and start succeed, so
            // a failed start releases the recorder and leaves nothing to stop or add.
            try {
                prepare()
                start()
                recordingStartTime = System.currentTimeMillis()
                isRecording = true

                recordedAttachment = Attachment()
                recordedAttachment?.localPath = audioFile.path

                recordingAnimation?.playAnimation()
                (requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).apply {
                    // From API 26 the VibrationEffect form is used; older devices use the
                    // long-based call. Both vibrate for 100 ms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        vibrate(100)
                    }
                }
                showToast(R.string.recording_started)
            } catch (e: Exception) {
                release()
                showToast(R.string.recording_failed)
                Log.e("AUDIO", "prepare() failed ${e.message}")
            }
        }
    }

    /**
     * Stop errors are caught so the recorder is still released and the short-clip check and the
     * list update below still run.
     */
    private fun stopRecording() {
        isRecording = false
        recordingAnimation?.cancelAnimation()
        (requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(100)

        try {
            mediaRecorder?.apply {
                stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mediaRecorder?.release()
            mediaRecorder = null
        }

        // A hold of 1000 ms or less, for example 800 ms, is dropped and never reaches the audio
        // list.
        if (System.currentTimeMillis() - recordingStartTime <= 1000) {
            showToast(R.string.recording_too_short)
            recordedAttachment = null
        }

        // A kept clip raises attachmentCount, so the next picker limit leaves room for it.
        recordedAttachment?.let {
            attachmentCount++
            audioAttachments?.add(it)
            audioAdapter?.notifyDataSetChanged()

            requireBinding().edtTopic.text?.toString()

            Toast.makeText(requireContext(), R.string.recording_completed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The edited result comes back in onActivityResult under the same request code, 12345.
     */
    private fun openDoodleEditor(paths: ArrayList<SelectedFile>) {
        val intent = Intent(requireContext(), DoodleActivity::class.java).apply {
            putParcelableArrayListExtra("FILE_PATHS_LIST", paths)
        }
        startActivityForResult(intent, 12345)
    }

    /**
     * The record option exists only when the ViewModel's recording value equals YES; every option
     * dismisses the sheet before it acts.
     */
    private fun setupAttachSheet() {
        val attachBinding = BottomSheetAttachNewBinding.inflate(layoutInflater)
        val attachSheetView = attachBinding.root

        attachBottomSheet = BottomSheetDialog(baseActivity())

        if (viewModel.recording == AppConstants.YesNo.YES.value) {
            attachBinding.tvRecordAudio.visibility = View.VISIBLE
            attachBinding.tvRecordAudio.setOnClickListener {
                attachBottomSheet?.dismiss()
                onAddAttachmentClick()
            }
        }

        attachBinding.tvFiles.setOnClickListener {
            attachBottomSheet?.dismiss()
            onPickFilesRequest()
        }

        attachBinding.tvCameraImages.setOnClickListener {
            attachBottomSheet?.dismiss()
            onCameraRequest()
        }

        attachBinding.ivClose.setOnClickListener {
            attachBottomSheet?.dismiss()
        }

        attachBinding.tvCancel.setOnClickListener {
            attachBottomSheet?.dismiss()
        }

        attachBottomSheet?.setContentView(attachSheetView)
    }

    /**
     * The sheet opens only while the three lists hold fewer than 20 attachments together.
     */
    private fun showAttachSheet() {
        clearFocusAndHideKeyboard()
        if (imageAttachments != null && videoAttachments != null && audioAttachments != null) {
            if (imageAttachments!!.size + videoAttachments!!.size + audioAttachments!!.size >= 20) {
                showMessage(getString(R.string.cant_add_more_than_20_file))
            } else {
                attachBottomSheet?.show()
            }
        }
    }

    /**
     * Asks only for the missing permissions; a grant comes back through onPermissionResult, which
     * then opens the image picker.
     */
    private fun onCameraRequest() {
        hideKeyboard()
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !hasPermission(Manifest.permission.CAMERA)) {
            val permissions = viewModel.getMissingPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestPermission(PermissionUseCase.CameraStoragePermission(1008, permissions))
            return
        }

        openImagePicker()
    }

    private fun onPickFilesRequest() {
        hideKeyboard()
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val permissions = viewModel.getMissingPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestPermission(PermissionUseCase.StoragePermission(1009, permissions))
        } else {
            openFilePicker()
        }
    }

    /**
     * Checks the 20-file cap before asking for permissions, so a full list never triggers a
     * permission request.
     */
    private fun onAddAttachmentClick() {
        if (imageAttachments != null && videoAttachments != null && audioAttachments != null) {
            if (imageAttachments!!.size + videoAttachments!!.size + audioAttachments!!.size >= 20) {
                showMessage(getString(R.string.cant_add_more_than_20_file))
                return
            }
        }

        if (!hasPermission(Manifest.permission.RECORD_AUDIO) || !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val permissions = viewModel.getMissingPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestPermission(PermissionUseCase.MicrophoneStoragePermission(1010, permissions))
            return
        }

        showRecordingDialog()
    }

    /**
     * Images, then audio, then video, matching the order of getAllLocalPaths.
     */
    fun getAllAttachments(): ArrayList<Attachment> {
        val attachments = ArrayList<Attachment>()
        imageAttachments?.let { attachments.addAll(it) }
        audioAttachments?.let { attachments.addAll(it) }
        videoAttachments?.let { attachments.addAll(it) }
        return attachments
    }

    /**
     * Finds the item with the same local path in the list chosen by its MIME type and swaps it in
     * place through the adapter; it stops at the first match and does nothing when none matches or
     * the type is not recognised.
     */
    fun updateAttachmentItem(attachment: Attachment) {
        val mime = viewModel.getMimeType(attachment.localPath)
        when {
            FileUtils.isImage(mime) -> {
                imageAttachments?.forEachIndexed { index, item ->
                    if (item.localPath == attachment.localPath) {
                        imageAdapter?.updateItem(index, attachment)
                        return
                    }
                }
            }
            FileUtils.isVideo(mime) -> {
                videoAttachments?.forEachIndexed { index, item ->
                    if (item.localPath == attachment.localPath) {
                        videoAdapter?.updateItem(index, attachment)
                        return
                    }
                }
            }
            FileUtils.isAudio(mime) -> {
                audioAttachments?.forEachIndexed { index, item ->
                    if (item.localPath == attachment.localPath) {
                        audioAdapter?.updateItem(index, attachment)
                        return
                    }
                }
            }
        }
    }

    /**
     * Opens the document picker with current images and videos preselected. The limit is 20 minus
     * attachmentCount after an edit-mode load, for example 20 - 5 = 15, or else 20 minus the audio
     * count, since audio is not among the preselected uris.
     */
    private fun openFilePicker() {
        if (imageAttachments != null && videoAttachments != null && audioAttachments != null) {
            if (imageAttachments!!.size + videoAttachments!!.size + audioAttachments!!.size >= 20) {
                showMessage(getString(R.string.cant_add_more_than_20_file))
                return
            }

            if (attachmentsLoaded) {
                val selectedDocuments = ArrayList<Uri>()
                selectedDocuments.addAll(FileUtils.toUris(imageAttachments!!))
                selectedDocuments.addAll(FileUtils.toUris(videoAttachments!!))

                val maxSelectedItems = 20 - attachmentCount
                FilePicker.create()
                    .setMaxSelection(maxSelectedItems)
                    .setSelectedUris(selectedDocuments)
                    .setTheme(R.style.FilePickerTheme)
                    .setMultiSelect(true)
                    .setSortType(FileSortType.NAME)
                    .launchFilePicker(requireActivity())
            } else {
                val selectedDocuments = ArrayList<Uri>()
                selectedDocuments.addAll(FileUtils.toUris(imageAttachments!!))
                selectedDocuments.addAll(FileUtils.toUris(videoAttachments!!))

                FilePicker.create().setMaxSelection(20 - (audioAdapter?.itemCount ?: 0))
                    .setSelectedUris(selectedDocuments)
                    .setMultiSelect(true)
                    .setSortType(FileSortType.NAME)
                    .setTheme(R.style.FilePickerTheme)
                    .launchFilePicker(requireActivity())
            }
        }
    }

    /**
     * Same limit and preselection rules as openFilePicker, but it launches the image picker;
     * results return as REQUEST_CODE_PHOTO.
     */
    private fun openImagePicker() {
        if (imageAttachments != null && videoAttachments != null && audioAttachments != null) {
            if (imageAttachments!!.size + videoAttachments!!.size + audioAttachments!!.size >= 20) {
                showMessage(getString(R.string.cant_add_more_than_20_file))
                return
            }

            if (attachmentsLoaded) {
                val selectedDocuments = ArrayList<Uri>()
                selectedDocuments.addAll(FileUtils.toUris(imageAttachments!!))
                selectedDocuments.addAll(FileUtils.toUris(videoAttachments!!))

                val maxSelectedItems = 20 - attachmentCount
                FilePicker.create()
                    .setMaxSelection(maxSelectedItems)
                    .setSelectedUris(selectedDocuments)
                    .setTheme(R.style.FilePickerTheme)
                    .setMultiSelect(true)
                    .setSortType(FileSortType.NAME)
                    .launchImagePicker(requireActivity())
            } else {
                val selectedDocuments = ArrayList<Uri>()
                selectedDocuments.addAll(FileUtils.toUris(imageAttachments!!))
                selectedDocuments.addAll(FileUtils.toUris(videoAttachments!!))

                FilePicker.create().setMaxSelection(20 - (audioAdapter?.itemCount ?: 0))
                    .setSelectedUris(selectedDocuments)
                    .setMultiSelect(true)
                    .setSortType(FileSortType.NAME)
                    .setTheme(R.style.FilePickerTheme)
                    .launchImagePicker(requireActivity())
            }
        }
    }

    /**
     * Each permission kind resumes the action that asked for it; a denial shows its own message.
     * The base handler runs after either outcome.
     */
    override fun onPermissionResult(permissionUseCase: PermissionUseCase) {
        if (permissionUseCase is PermissionUseCase.CameraStoragePermission) {
            if (permissionUseCase.isGranted) {
                openImagePicker()
            } else {
                showMessage(getString(R.string.camera_storage_permission_required))
            }
        } else if (permissionUseCase is PermissionUseCase.StoragePermission) {
            if (permissionUseCase.isGranted) {
                openFilePicker()
            } else {
                showMessage(getString(R.string.storage_permission_required))
            }
        } else if (permissionUseCase is PermissionUseCase.MicrophoneStoragePermission) {
            if (permissionUseCase.isGranted) {
                showRecordingDialog()
            } else {
                showMessage(getString(R.string.microphone_storage_permission_required))
            }
        }
        super.onPermissionResult(permissionUseCase)
    }

    /**
     * Handles the results of the student selection, the doodle editor and the two picker screens,
     * told apart by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        requireBinding().edtTopic.text?.toString()

        when (requestCode) {
            // A missing list extra makes the matching field null, which updateStudentsLabel
            // handles.
            130 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    isAllSelected = data.getBooleanExtra("EXTRA_IS_ALL_SELECTED", false)
                    selectedStudentIds = data.getIntegerArrayListExtra("EXTRA_SELECTED_ITEMS")
                    unselectedStudentIds = data.getIntegerArrayListExtra("EXTRA_UNSELECTED_ITEMS")

                    updateStudentsLabel()
                }
            }

            12345 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Results without this extra fail here on the non-null assertion.
                    val filePaths = data.getParcelableArrayListExtra<SelectedFile>("EDITED_IMAGE_PATHS")!!
                    val isMoreImagesRequested = data.getBooleanExtra("IS_MORE_IMAGES_REQUEST", false)

                    // Edited images are added as attachments; otherwise the image picker opens
                    // again with the returned uris preselected.
                    if (!isMoreImagesRequested) {
                        filePaths.forEach { path: SelectedFile ->
                            imageAttachments?.add(FileUtils.toAttachment(path.path.toString(), requireContext()))
                        }
                        imageAdapter?.notifyDataSetChanged()
                    } else {
                        if (!hasPermission(Manifest.permission.CAMERA) || !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            val permissions = viewModel.getMissingPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            requestPermission(PermissionUseCase.CameraStoragePermission(1008, permissions))
                            return
                        }

                        val selectedUri = ArrayList<Uri>()
                        filePaths.forEach {
                            it.uri?.let { uri -> selectedUri.add(uri) }
                        }

                        val audioCount = audioAdapter?.itemCount ?: 0
                        val imageCount = imageAdapter?.itemCount ?: 0
                        val videoCount = videoAdapter?.itemCount ?: 0

                        // For example 1 audio, 4 images and 2 videos leave 20 - 7 = 13; a negative
                        // result is raised to 0 below.
                        val maxSelectedItems = 20 - (audioCount + imageCount + videoCount)

                        FilePicker.create()
                            .setMaxSelection(if (maxSelectedItems >= 0) maxSelectedItems else 0)
                            .setTheme(R.style.FilePickerTheme)
                            .setMultiSelect(true)
                            .setSelectedUris(selectedUri)
                            .setSortType(FileSortType.NONE)
                            .launchImagePicker(requireActivity())
                    }
                }
            }

            // Keeps video attachments in step with the picker: unpicked local videos are removed
            // and newly picked ones added, while attachments with no local path are kept. For
            // example a pick of A and B against local videos B and C removes C and adds A.
            FilePicker.REQUEST_CODE_DOC -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val documents = data.getParcelableArrayListExtra<Uri>("SELECTED_DOCS")
                    if (documents != null && documents.size > 0) {
                        val remainingFiles: MutableSet<Uri?> = HashSet()
                        // Only videos are taken from this result; other picked types are ignored
                        // here.
                        documents.forEach {
                            val path = FileUtils.getRealPath(requireContext(), it.toString())
                            if (FileUtils.isVideo(viewModel.getMimeType(path))) {
                                remainingFiles.add(it)
                            }
                        }

                        val deleteFiles = ArrayList<Attachment>()
                        videoAttachments?.forEach {
                            if (it.localPath.isNotNullOrEmpty()) {
                                if (remainingFiles.contains(it.pathUri)) {
                                    remainingFiles.remove(it.pathUri)
                                } else {
                                    deleteFiles.add(it)
                                }
                            }
                        }

                        videoAttachments?.removeAll(deleteFiles)

                        remainingFiles.forEach {
                            videoAttachments?.add(FileUtils.toAttachment(it.toString(), requireContext()))
                        }

                        videoAdapter?.notifyDataSetChanged()
                    }
                }
            }

            // Images not already attached from the same local uri are sent to the doodle editor
            // and are added only when it returns. For example picking A and B with A attached
            // sends only B.
            FilePicker.REQUEST_CODE_PHOTO -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val selectedImages = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                    if (selectedImages != null && selectedImages.size > 0) {
                        val remainingImages: MutableSet<Uri?> = HashSet()
                        val urls = ArrayList<SelectedFile>()

                        selectedImages.forEach {
                            val path = FileUtils.getRealPath(requireContext(), it.toString())
                            if (FileUtils.isImage(viewModel.getMimeType(path))) {
                                remainingImages.add(it)
                            }
                        }

                        imageAttachments?.forEach {
                            if (it.localPath.isNotNullOrEmpty()) {
                                if (remainingImages.contains(it.pathUri)) {
                                    remainingImages.remove(it.pathUri)
                                }
                            }
                        }

                        remainingImages.forEach { uri ->
                            val path = FileUtils.getRealPath(requireContext(), uri.toString())
                            val file = File(path)
                            val filePath = file.absolutePath
                            urls.add(SelectedFile(filePath, uri))
                        }

                        openDoodleEditor(urls)
                    }
                }
            }
        }
    }

    companion object {
        private const val PARAM_HOMEWORK = "PARAM_HOMEWORK"
        private const val PARAM_EDIT = "PARAM_EDIT"
        private const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        private const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        private const val PARAM_TOTAL_STUDENTS = "PARAM_TOTAL_STUDENTS"

        /**
         * Packs the arguments read in onViewCreated; the assignment is always stored but read back
         * only when isEdit is true.
         */
        @JvmStatic
        fun newInstance(
            assignmentDetail: AssignmentDetail?,
            batchCode: String?,
            isEdit: Boolean,
            totalStudents: Int,
            batchId: Int
        ): HomeworkCreateUpdateFragment {
            val classroomHomeworkFragment = HomeworkCreateUpdateFragment()
            val args = Bundle()
            args.putParcelable(PARAM_HOMEWORK, assignmentDetail)
            args.putString(PARAM_BATCH_CODE, batchCode)
            args.putBoolean(PARAM_EDIT, isEdit)
            args.putInt(PARAM_BATCH_ID, batchId)
            args.putInt(PARAM_TOTAL_STUDENTS, totalStudents)
            classroomHomeworkFragment.arguments = args
            return classroomHomeworkFragment
        }

        @JvmField
        val TAG: String = HomeworkCreateUpdateFragment::class.java.simpleName
    }

    /**
     * Sends the current selection state and the batch; the answer comes back under request code
     * 130 and updates the label.
     */
    private fun openStudentSelection() {
        startActivityForResult(
            Intent(activity, SelectHomeworkStudentActivity::class.java)
                .putExtra("EXTRA_BATCH_CODE", batchCode)
                .putExtra("EXTRA_IS_ALL_SELECTED", isAllSelected)
                .putExtra("EXTRA_SELECTED_ITEMS", selectedStudentIds)
                .putExtra("EXTRA_UNSELECTED_ITEMS", unselectedStudentIds)
                .putExtra("EXTRA_TOTAL_STUDENTS_COUNT", totalStudents),
            130
        )
    }

    /**
     * The host activity must implement this, as onAttach enforces; it receives the model built by
     * submitAssignment.
     */
    interface OnHomeworkSaveListener {
        fun onHomeworkSave(model: AssignmentDetail?)
    }
}
