package livesession

import analytics.PurchasePopupAnalytics
import android.content.Context
import android.content.res.Configuration
import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.logging.Logger
import cj.SchedulerProvider
import chat.ChatPrefs
import co.classplus.app.data.model.antmedia.CreatedPollData
import co.classplus.app.data.model.antmedia.OptionData
import co.classplus.app.data.model.antmedia.PollSyncOptionData
import co.classplus.app.data.model.antmedia.RoomParticipants
import co.classplus.app.data.model.antmedia.SelectedPollOption
import co.classplus.app.data.model.antmedia.StudentPollResultsModel
import co.classplus.app.data.model.antmedia.createSessionRM.LivePurchasePopupModel
import co.classplus.app.data.model.hms.HMSMetaDataValues
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import k7.DataResponse
import k7.UploadManager
import live.hms.video.sdk.HMSSDK
import liveclass.FeatureClickListener
import liveroom.LiveRoomManager
import timer.PollTimerState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject

/**
 * One live session, shared by its activity and the fragments it holds: the session and its
 * course from the API, the room's participants and settings, which panels show, and the poll.
 */
class LiveSessionViewModel @Inject constructor(
    private val context: Context,
    private val uploadManager: UploadManager,
    private val schedulers: SchedulerProvider
) : ViewModel() {
    /**
     * Cleared in onCleared, so no answer arrives after the view model is gone.
     */
    private val disposables = CompositeDisposable()
    var session: LiveSession? = null
        private set
    private val sessionDetails = MutableLiveData<DataResponse<LiveSession>>()
    private var course: LiveCourse? = null
    private val openCourseDetails = MutableLiveData<LiveCourse?>()
    private var clickSource: String? = null
    private val metaData = MutableLiveData<HMSMetaDataValues>()
    private val updatedParticipant = MutableLiveData<RoomParticipants>()
    /**
     * Changed only through updateAcceptedHands; canAcceptHandRaise allows one accepted hand.
     */
    private var acceptedHands = 0
    private var notificationSound = true
    private var privateChatToRestore = false
    var cameraType = 0
        private set
    private var featureClickListener: FeatureClickListener? = null
    private val headerHidden = MutableLiveData(false)
    private val collapsed = MutableLiveData(false)
    private val purchasePopup = MutableStateFlow<LivePurchasePopupModel?>(null)
    private var popupAnalytics: PurchasePopupAnalytics? = null

    private val createdPoll = MutableLiveData<CreatedPollData?>()
    private val pollTimer = MutableLiveData<PollTimerState>()
    /**
     * Starts true, so the poll can be used until something disables it.
     */
    val pollInteractive = MutableLiveData(true)
    private var pollResults: StudentPollResultsModel? = null
    private var pollSubmitted = false
    private var pollActive = false
    private var pollStateRestoring = false
    private var countDown: CountDownTimer? = null

    /** Each panel the activity holds, by its fragment's tag: whether it shows. */
    val panels: Map<String, MutableLiveData<Boolean>> = listOf(PEOPLE, SETTINGS, POLLS, COURSE).associateWith { MutableLiveData(false) }

    /** Loads the session, joins its room and loads its poll. */
    fun start(sessionId: Int) {
        // The popup and the poll load only after the session answers; a failed session call loads
        // neither.
        call(uploadManager.getLiveSession(sessionId)) {
            session = it.data
            // Set before sessionDetails, so its observers can read currentMetaData and session.
            metaData.value = it.data.metaData
            // Each start joins the room with a new HMSSDK.
            LiveRoomManager.instance.join(HMSSDK())
            sessionDetails.value = it
            popupAnalytics = PurchasePopupAnalytics(context)
            call(uploadManager.getLivePurchasePopup(sessionId)) { popup -> purchasePopup.value = popup.data }
            call(uploadManager.getLivePoll(sessionId)) { poll ->
                pollResults = poll.data.results
                showPoll(poll.data.poll)
            }
        }
    }

    /**
     * Answers are handled on the UI scheduler; errors are only logged, so the caller's callback
     * never runs on failure.
     */
    private fun <T : Any> call(request: Observable<T>, onAnswer: (T) -> Unit) {
        disposables.add(request.subscribeOn(schedulers.io()).observeOn(schedulers.ui())
            .subscribe(onAnswer) { Logger.d(TAG, it.message.orEmpty()) })
    }

    /**
     * 0 until the session loads.
     */
    fun id(): Int = session?.id ?: 0

    // The session

    /** Whether the session streams from the org's own media host instead of the video SDK's room. */
    fun isOwnMediaHost() = session?.ownHost == 1

    /** Zero-lag mode: students are in the WebRTC roles. */
    fun isZeroLagEnabled() = session?.zeroLag == 1

    fun getSessionType() = session?.type

    fun isDemoClass() = session?.demo == 1

    fun isWaitingRoomEnabled() = session?.waitingRoom == 1

    fun isLayoutLocked() = session?.layoutLocked == 1

    fun isLayoutFixed() = isLayoutLocked()

    fun hasPollAccess(): Boolean? = session?.pollAccess

    /**
     * Any orientation other than landscape, undefined included, counts as portrait.
     */
    fun isPortrait() = context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    /** In landscape the panels sit beside the video: without their headers, the course card collapsed. */
    fun onOrientationChanged() {
        headerHidden.value = !isPortrait()
        collapsed.value = !isPortrait()
    }

    fun getHeaderHiddenLiveData(): LiveData<Boolean> = headerHidden

    fun collapsedStateLiveData(): LiveData<Boolean> = collapsed

    fun setFeatureClickListener(listener: FeatureClickListener?) {
        featureClickListener = listener
    }

    fun getFeatureClickListener() = featureClickListener

    // Panels

    fun setPeopleListVisible(visible: Boolean) = panels.getValue(PEOPLE).setValue(visible)

    fun setSettingsVisible(visible: Boolean) = panels.getValue(SETTINGS).setValue(visible)

    fun setTrialClassOpen(open: Boolean) = panels.getValue(COURSE).setValue(open)

    /** Shows or hides the poll; shown again with a choice made in its poll, the choice is restored. */
    fun setPollViewVisible(visible: Boolean) {
        val pollId = createdPoll.value?.pollId?.toString()
        // Only showing sets the flag: true when the stored results hold a choice (selection not
        // -1) for the current poll. Ids are compared as strings. Hiding leaves it unchanged.
        if (visible) pollStateRestoring = pollResults?.pollOptionsList?.any { it.pollId == pollId && it.selection != -1 } == true
        panels.getValue(POLLS).value = visible
    }

    fun removeFragment(tag: String) {
        panels[tag]?.value = false
    }

    fun onFragmentClosed(tag: String) = removeFragment(tag)

    // The room

    fun getParticipantList(): CopyOnWriteArrayList<RoomParticipants> = LiveRoomManager.instance.roomParticipants

    fun getParticipantCount(): LiveData<Int> = LiveRoomManager.instance.participantCount

    /**
     * 1000 or more participants, and 0 before any count is set.
     */
    fun shouldFormatCount() = (getParticipantCount().value ?: 0) >= 1000

    /** A count in thousands: 1540 with one decimal is "1.5K". */
    fun formatCount(count: Int, decimals: Int) = String.format("%.${decimals}fK", count / 1000.0)

    fun getUpdatedParticipant(): LiveData<RoomParticipants> = updatedParticipant

    /** Whether another raised hand can be accepted: one accepted hand speaks at a time. */
    fun canAcceptHandRaise() = acceptedHands < 1

    fun updateAcceptedHands(accepted: Boolean) {
        // Each accept must be matched by a later release for the count to stay right.
        acceptedHands += if (accepted) 1 else -1
    }

    /** Whether the peer with [connectionId] is blocked. */
    fun isBlocked(connectionId: String) = currentMetaData().blocked?.contains(connectionId) == true

    /** Blocks the peer with [connectionId], or unblocks it when blocked; [name] is its name as the list shows it. */
    fun toggleBlocked(connectionId: String, name: String) {
        val meta = currentMetaData()
        // The first block creates the list and stores it on the metadata itself.
        val blocked = meta.blocked ?: mutableListOf<String>().also { meta.blocked = it }
        // remove returns false when the peer isn't blocked, and then it is added, so one call
        // toggles.
        if (!blocked.remove(connectionId)) blocked.add(connectionId)
        Logger.d(TAG, "$name blocked: ${connectionId in blocked}")
        // Published to the room first, then the participant's row is flagged for redraw.
        publish(meta)
        getParticipantList().firstOrNull { it.connectionID == connectionId }?.let { updatedParticipant.value = it }
    }

    // Settings shared with the room

    fun hmsMetaData(): LiveData<HMSMetaDataValues> = metaData

    fun getMetaDataValues(): LiveData<HMSMetaDataValues> = metaData

    /**
     * Throws until the session has loaded.
     */
    fun currentMetaData(): HMSMetaDataValues = metaData.value!!

    /**
     * Sets the local value on the main thread, then sends the same settings as JSON to the room's
     * session metadata.
     */
    private fun publish(meta: HMSMetaDataValues) {
        metaData.value = meta
        ChatPrefs.getHmsSdk()?.setSessionMetaData(Gson().toJson(meta), null)
    }

    /**
     * Changes the current metadata object in place before publishing it.
     */
    fun updateChatEnabled(enabled: Boolean) = publish(currentMetaData().apply { chat = enabled })

    fun setHandRaiseEnabled(enabled: Boolean) = publish(currentMetaData().apply { hr = enabled })

    /** Tells the students whether they may raise their hands. */
    fun sendHandRaiseStatus(enabled: Boolean) {
        ChatPrefs.getHmsSdk()?.sendBroadcastMessage(if (enabled) "HR_ENABLED" else "HR_DISABLED", ChatPrefs.HAND_RAISE, null)
    }

    fun isPrivateChatEnabled() = currentMetaData().pc

    fun updatePrivateChat(enabled: Boolean) = publish(currentMetaData().apply { pc = enabled })

    /** Keeps the private chat state that turning chat back on restores. */
    fun savePrivateChatState(enabled: Boolean) {
        privateChatToRestore = enabled
    }

    fun shouldRestorePrivateChat() = privateChatToRestore

    fun isNotificationSoundEnabled() = notificationSound

    fun setNotificationSoundEnabled(enabled: Boolean) {
        notificationSound = enabled
    }

    fun switchCamera(type: Int) {
        cameraType = type
    }

    // The course

    fun liveSessionCourseDetailsLiveData(): LiveData<DataResponse<LiveSession>> = sessionDetails

    fun updateLiveCourseDetails(course: LiveCourse?) {
        this.course = course
    }

    fun liveCourseDetails() = course

    fun openCourseDetailsLiveData() = openCourseDetails

    /** Where the user came to the course from, for the course screens that follow. */
    fun setClickSource(source: String) {
        clickSource = source
    }

    /** The course's purchase popup, once loaded. */
    fun getPurchasePopupFlow(): StateFlow<LivePurchasePopupModel?> = purchasePopup

    fun getPopupAnalytics() = popupAnalytics

    // The poll

    fun getCreatedPollLiveData(): LiveData<CreatedPollData?> = createdPoll

    fun getPollTimerLiveData(): LiveData<PollTimerState> = pollTimer

    fun getStudentPollResults() = pollResults

    /** A live poll counts down; when its time is over its choice is final and its results show. */
    private fun showPoll(poll: CreatedPollData?) {
        // No poll, or any poll that isn't live, counts as submitted and takes no answers.
        pollSubmitted = poll?.kind != CreatedPollData.KIND_LIVE
        createdPoll.value = poll
        if (poll == null || pollSubmitted) return
        // Ticks once a second from the poll's remaining time.
        countDown = object : CountDownTimer(poll.remainingMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                pollTimer.value = PollTimerState.Running(millisUntilFinished)
            }

            override fun onFinish() {
                pollSubmitted = true
                pollTimer.value = PollTimerState.Finished
                // The same poll object is switched to the result kind and posted again, so
                // observers show its results.
                poll.kind = CreatedPollData.KIND_RESULT
                createdPoll.value = poll
            }
        }.start()
    }

    fun setPollActive(active: Boolean) {
        pollActive = active
    }

    fun isPollSubmitted() = pollSubmitted

    fun setPollInteractive(interactive: Boolean) = pollInteractive.setValue(interactive)

    fun isPollStateRestoring() = pollStateRestoring

    fun setPollStateRestoring(restoring: Boolean) {
        pollStateRestoring = restoring
    }

    /** Keeps the user's choice in a poll, in place of an earlier one in the same poll. */
    fun setSelectedPollOption(option: SelectedPollOption) {
        val list = pollResults?.pollOptionsList ?: return
        // One choice per poll: an earlier choice in the same poll is replaced.
        list.removeAll { it.pollId == option.pollId }
        list.add(option)
    }

    /** Sends the user's answer to the live poll, until its time is over. */
    fun onPollOptionClicked(option: OptionData) {
        val poll = createdPoll.value ?: return
        // Clicks after the time is over send nothing; the answer's response is ignored.
        if (!pollSubmitted) call(uploadManager.answerLivePoll(id(), poll.pollId, option.index)) {}
    }

    /**
     * The response is ignored; failures are only logged.
     */
    fun syncPollResult(result: PollSyncOptionData) = call(uploadManager.syncLivePollResult(id(), result)) {}

    override fun onCleared() {
        // Cancelled so onFinish never posts to a cleared view model.
        countDown?.cancel()
        disposables.clear()
    }

    companion object {
        private const val TAG = "LiveSessionViewModel"
        /**
         * These are the fragment tags and the launcher's EXTRA_PANEL values; renaming one loses
         * restored fragments found by the old tag.
         */
        const val PEOPLE = "@@RoomFragment"
        const val SETTINGS = "SettingsFragment"
        const val POLLS = "PollsFragment"
        const val COURSE = "LiveCourseFragment"
    }
}
