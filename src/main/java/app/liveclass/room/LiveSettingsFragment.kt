/*
 * Shows the live class settings panel and turns each switch or spinner change into calls on the
 * activity-scoped LiveSessionViewModel, the LiveRoomManager singleton and analytics events. The
 * fragment is built through newInstance, whose Bundle keys onAttach reads back into fields.
 * onCreate then fetches the two view models from the activity, and onCreateView inflates the
 * binding and wires the views, so that order must hold. Starting switch states come partly from
 * the arguments and partly from the view model, and a LiveData observer keeps the private chat
 * switch in step with room metadata. Clicks on the four main switches go through the single
 * onClick, where one branch calls back into another.
 */
package app.liveclass.room

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import co.classplus.app.data.model.hms.HMSMetaDataValues
import co.jones.fkuzu.R
import analytics.Analytics
import chat.ChatPrefs
import databinding.SettingsFragmentBinding
import events.ChatDisabledEvent
import events.ChatEnabledEvent
import liveroom.LiveRoomManager
import livesession.LiveSessionViewModel
import livesession.SettingsViewModel
import app.logging.Logger
import tracking.ScreenTimeTracker
import ui.UiStateHolder
import utils.ViewUtils

/**
 * Acts as its own click listener for the four settings switches registered in bindSettings.
 */
class LiveSettingsFragment : Fragment(), View.OnClickListener {
    /**
     * These initial values stay only when the fragment has no arguments; otherwise onAttach
     * overwrites each one.
     */
    private var isChatAllowed: Boolean = true
    private var isHandRaisedSoundAllowed: Boolean = true
    private var isRaiseHandRequestAllowed: Boolean = true
    private var isFromAgora: Boolean = false
    private var isHMS: Boolean = false
    private var isHandraiseEnable = false
    private var sessionTimer: ScreenTimeTracker? = null
    private var toggleState: UiStateHolder? = null
    private var mainHandler: Handler? = null
    /**
     * Stays -1 only until onAttach. After that, a type of 1 maps to spinner position 0 and any
     * other value maps to position 1.
     */
    private var cameraType: Int = -1
    private var isHybridMode: Boolean = false
    /**
     * Built on first use, from initHelpers, with this fragment passed to ResumeCallback.
     */
    private val callback by lazy { ResumeCallback(this) }
    private lateinit var binding: SettingsFragmentBinding
    lateinit var settingsViewModel: SettingsViewModel
    private lateinit var liveSessionViewModel : LiveSessionViewModel
    /**
     * Tracks whether grpVideoAudio is shown; toggleVideoAudioGroup flips it together with the
     * arrow rotation.
     */
    private var groupExpanded: Boolean = true


    /**
     * Runs last in onCreateView, so sessionTimer stays null until the first view is created;
     * onPause and onResume reach it through safe calls.
     */
    private fun initHelpers() {
        sessionTimer = ScreenTimeTracker(callback)
        toggleState = UiStateHolder()
        mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Fills both spinners from string-array resources and connects the camera spinner to the view
     * model. The mic spinner gets an adapter here but no selection listener.
     */
    private fun setupSpinners() {
        // camera devices
        ArrayAdapter.createFromResource(
            requireActivity() ,
            R.array.live_class_camera_devices ,
            android.R.layout.simple_spinner_item
        ).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            binding.spinnerCamera.adapter = this
        }

        binding.spinnerCamera.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Spinner position maps to camera type: position 0 gives 1 and any other position
                // gives 0. Example: cameraType is 0 from the arguments and the user picks position
                // 0, so the type becomes 1; that differs from 0, so switchCamera(1) runs.
                val previousType = cameraType
                cameraType = if (position == 0) {
                   1
                } else {
                   0
                }
                // The camera is switched only when the mapped type differs from the current one.
                if (cameraType != previousType) {
                    liveSessionViewModel.switchCamera(cameraType)
                }
                // The analytics event is sent on every selection, even when the type did not
                // change and no switch happened.
                val hMap = HashMap<String, Any>()
                    hMap.put("status", cameraType)
                Analytics.trackEvent("live_class_camera_change", hMap, requireContext())
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Preselects the position that matches the argument camera type, the inverse of the
        // mapping above. For a type of 0 or 1, if the listener reports this initial selection, the
        // mapped type equals previousType, so no switch occurs, though the event is still tracked.
        binding.spinnerCamera.setSelection(if (cameraType == 1) 0 else 1)

        // mic devices
        ArrayAdapter.createFromResource(
            requireActivity(),
            R.array.live_class_mic_devices,
            android.R.layout.simple_spinner_item
        ).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            binding.spinnerMic.adapter = this
        }

        // toggle video/audio setting visibility
        binding.ivVideoAudioArrow.setOnClickListener {
          toggleVideoAudioGroup(it)
        }
    }

    /**
     * Flips grpVideoAudio between shown and hidden; the arrow sits at 180 degrees while collapsed
     * and at 0 while expanded.
     */
    private fun toggleVideoAudioGroup(view: View) {

        if (groupExpanded) {
            // collapse
            groupExpanded = false
            binding.ivVideoAudioArrow.rotation = 180f
            ViewUtils.hide(binding.grpVideoAudio)
        } else {
            // expand
            binding.ivVideoAudioArrow.rotation = 0f
            groupExpanded = true
            ViewUtils.show(binding.grpVideoAudio)
        }
    }

    /**
     * Arguments are read here, before onCreate and the views that use them. A missing key reads
     * as false.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            isHandRaisedSoundAllowed = it.getBoolean("isHandRaisedSoundAllowed")
        }
        arguments?.let {
            isChatAllowed = it.getBoolean("isChatAllowed")
        }
        arguments?.let {
            isRaiseHandRequestAllowed = it.getBoolean("isRaiseHandRequestAllowed")
        }
        arguments?.let {
            isFromAgora = it.getBoolean("isFromAgora")
        }
        arguments?.let {
            isHMS = it.getBoolean("isHMS")
        }
        arguments?.let {
            isHandraiseEnable = it.getBoolean("isHandraiseEnable")
        }
        // Falls back to 0 without arguments, and getInt also yields 0 when the Bundle lacks the
        // key.
        cameraType = arguments?.getInt("PARAM_CAMERA_TYPE") ?: 0
        arguments?.let {
            isHybridMode = it.getBoolean("isHybridMode")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root view itself.
        binding = DataBindingUtil.inflate(
            inflater ,
            R.layout.settings_fragment ,
            container ,
            false
        )
        // settingsViewModel and liveSessionViewModel have to be assigned in onCreate before this
        // runs; liveSessionViewModel is used below whatever isHMS is.
        binding.setViewModel(settingsViewModel)
        // Makes the fragment the lifecycle owner for any LiveData expressions in the layout
        // binding.
        binding.setLifecycleOwner(this)
        // bindSettings runs before the observer is registered, so the observer can later overwrite
        // the private chat checked state that bindSettings sets.
        bindSettings()
        observeSessionState()
        setupSpinners()
        initHelpers()
        return binding.root
    }

    private fun observeSessionState() {
        // Updates the private chat switch for as long as the view lives, and a waiting room keeps
        // it checked whatever meta.pc says. Example: pc false with the waiting room on still shows
        // the switch checked.
        liveSessionViewModel.hmsMetaData().observe(
            viewLifecycleOwner,
            Observer<HMSMetaDataValues> { meta ->
                binding.switchPrivateChat.isChecked = meta.pc || liveSessionViewModel.isWaitingRoomEnabled()
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models come from the activity's store, so this fragment shares their state
        // with the activity and with any other fragment that requests them from it.
        settingsViewModel = ViewModelProvider(requireActivity()).get(SettingsViewModel::class.java)
        liveSessionViewModel = ViewModelProvider(requireActivity()).get(LiveSessionViewModel::class.java)
    }

    /**
     * Pause and resume are forwarded to the screen time tracker created in initHelpers.
     */
    override fun onPause() {
        super.onPause()
        sessionTimer?.pause()
    }

    override fun onResume() {
        super.onResume()
        sessionTimer?.resume()
    }

    /**
     * Sets each switch's starting state and description, attaches the listeners, then applies the
     * visibility rules. Chat and hand raise request states come from the view model's current
     * metadata, not from the arguments; isChatAllowed only chooses the chat description text.
     */
    private fun  bindSettings() {
        binding.switchHandRaiseSound.isChecked = isHandRaisedSoundAllowed
        if (isChatAllowed) {
            binding.tvChatDescription.text = resources.getString(R.string.turn_off_chat_description)
        } else {
            binding.tvChatDescription.text = resources.getString(R.string.turn_on_chat_description)
        }
        binding.switchHandRaiseSound.setOnClickListener(this)
        binding.switchRepliesChat.setOnClickListener(this)
        binding.switchHandRaiseRequest.setOnClickListener(this)
        binding.switchNotificationSound.setOnClickListener(this)

        binding.switchHandRaiseRequest.isChecked = liveSessionViewModel.currentMetaData().hr
        binding.switchRepliesChat.isChecked = liveSessionViewModel.currentMetaData().chat
        if (isRaiseHandRequestAllowed) {
            ViewUtils.show(binding.groupRaiseHandRequest)
        } else {
            ViewUtils.hide(binding.groupRaiseHandRequest)
        }
        binding.switchNotificationSound.isChecked = liveSessionViewModel.isNotificationSoundEnabled()
        // Reads back the switch it just set, so the description matches the notification setting
        // stored in the view model.
        if (binding.switchNotificationSound.isChecked) {
            binding.tvNotificationSoundDescription.text = resources.getString(R.string.toggle_to_turn_off_notification_sound)
        } else {
            binding.tvNotificationSoundDescription.text = resources.getString(R.string.toggle_to_turn_on_notification_sound)
        }

        // private chat
        binding.switchPrivateChat.isChecked = liveSessionViewModel.isPrivateChatEnabled()

        // This listener only logs. Saving happens in the click listener below, so checked changes
        // made in code by the observer or showPrivateChatLocked are logged but not saved.
        binding.switchPrivateChat.setOnCheckedChangeListener { buttonView, isChecked ->
            Logger.d("SettingsFragment", "switchPrivateChat checked to: $isChecked")
        }

        // With a waiting room, private chat is forced on, the switch is disabled and no click
        // listener is attached, so the user cannot change it from this panel.
        if (liveSessionViewModel.isWaitingRoomEnabled()) {
            showPrivateChatLocked()
            binding.switchPrivateChat.isEnabled = false
        } else {
            binding.switchPrivateChat.isEnabled = true
            // Saves the new state, tracks it, then pushes it to the room through
            // updatePrivateChat, in that order.
            binding.switchPrivateChat.setOnClickListener { view ->
                val isChecked = binding.switchPrivateChat.isChecked
                liveSessionViewModel.savePrivateChatState(isChecked)
                Analytics.trackEvent("private_chat_click",hashMapOf<String, Any>("private_chat_status" to isChecked),requireContext())
                liveSessionViewModel.updatePrivateChat(isChecked)
            }
        }

        binding.switchNotificationSound.isChecked = liveSessionViewModel.isNotificationSoundEnabled()
        // Asks the view model to remove this fragment by its tag string, then clears the
        // visibility flag only if the fragment is still added after that call.
        binding.ivClose.setOnClickListener { view ->
            liveSessionViewModel.removeFragment("SettingsFragment")
            if (isAdded) {
                liveSessionViewModel.setSettingsVisible(false)
            }
        }

        // Hybrid mode hides the private chat, hand raise request and notification sound rows with
        // their borders. The hand raise sound and chat switches are left as they are.
        if(isHybridMode){
            ViewUtils.hide(binding.tvPrivateChat)
            ViewUtils.hide(binding.tvPrivateChatDescription)
            ViewUtils.hide(binding.switchPrivateChat)
            ViewUtils.hide(binding.viewBorder)
            ViewUtils.hide(binding.tvHandRaiseRequest)
            ViewUtils.hide(binding.tvNotificationSound)
            ViewUtils.hide(binding.tvNotificationSoundDescription)
            ViewUtils.hide(binding.viewBorder1)
            ViewUtils.hide(binding.switchNotificationSound)
            ViewUtils.hide(binding.switchHandRaiseRequest)
        }
    }

    /**
     * Shows private chat as on and replaces its description with the waiting room message in a
     * fixed text color.
     */
    private fun showPrivateChatLocked() {
        binding.switchPrivateChat.isChecked = true
        binding.tvPrivateChatDescription.text = getString(R.string.You_cannot_toggle_private_chat_waiting_room)
        binding.tvPrivateChatDescription.setTextColor(Color.parseColor("#EF691E"))
    }

    override fun onClick(v: View?) {
        // Dispatches on view id. Calls come from the four switches registered in bindSettings and
        // from the direct call in the hand raise sound branch.
        when (v!!.id) {
            // Hand raise sound is the notification sound setting: it is saved and shown through
            // that switch's branch.
            R.id.switchHandRaiseSound -> {
                // Example: hand raise request is off and the user turns hand raise sound on. The
                // notification switch is set on, its branch forces it back off without saving, and
                // hand raise sound is then set off to match.
                binding.switchNotificationSound.isChecked = binding.switchHandRaiseSound.isChecked
                onClick(binding.switchNotificationSound)
                binding.switchHandRaiseSound.isChecked = binding.switchNotificationSound.isChecked
            }
            R.id.switchHandRaiseRequest -> {
                // Applies the same checked value twice, to the local flag and to the status sent
                // out, then records it as an analytics event.
                liveSessionViewModel.setHandRaiseEnabled(binding.switchHandRaiseRequest.isChecked)
                liveSessionViewModel.sendHandRaiseStatus(binding.switchHandRaiseRequest.isChecked)
                val hMap = HashMap<String, Any>()
                hMap["status"] = binding.switchHandRaiseRequest.isChecked
                Analytics.trackEvent("live_class_hand_raise", hMap, requireContext())
            }
            R.id.switchRepliesChat -> {
                // isHMS chooses the path. The first updates the view model and ChatPrefs and
                // adjusts private chat; the other toggles the chat feature through
                // LiveRoomManager.
                if (isHMS) {
                    val isChecked = binding.switchRepliesChat.isChecked
                    liveSessionViewModel.updateChatEnabled(isChecked)
                    ChatPrefs.saveChatEnabled(isChecked)
                    if (isChecked) {
                        binding.tvChatDescription.text = resources.getString(R.string.turn_off_chat_description)
                        LiveRoomManager.getInstance().getEventBus().post(ChatEnabledEvent())
                        // While a waiting room is on, private chat stays locked, so both the
                        // enable and disable branches leave it alone.
                        if (!liveSessionViewModel.isWaitingRoomEnabled()) {
                            enablePrivateChatIfAllowed()
                        }
                    } else {
                        binding.tvChatDescription.text = resources.getString(R.string.turn_on_chat_description)
                        LiveRoomManager.getInstance().getEventBus().post(ChatDisabledEvent())
                        if (!liveSessionViewModel.isWaitingRoomEnabled()) {
                            // Saves the current private chat state before turning it off. A later
                            // chat enable checks shouldRestorePrivateChat before switching private
                            // chat back on.
                            liveSessionViewModel.savePrivateChatState(liveSessionViewModel.isPrivateChatEnabled())
                            if (liveSessionViewModel.isPrivateChatEnabled()) {
                                binding.switchPrivateChat.isChecked = false
                                liveSessionViewModel.updatePrivateChat(false)
                                val hMap = HashMap<String, Any>()
                                hMap["status"] = false
                                Analytics.trackEvent("live_class_private_chat", hMap, requireContext())
                            }
                        }
                    }
                } else {
                    if (binding.switchRepliesChat.isChecked) {
                        binding.tvChatDescription.text = resources.getString(R.string.turn_off_chat_description)
                       // This path toggles the chat feature by its numeric id with a user-facing
                       // message. It does not touch private chat or ChatPrefs.
                       LiveRoomManager.getInstance().toggleFeature(
                            isEnable = true,
                            feature = 98,
                            msg = resources.getString(R.string.chat_enabled)
                        )
                        LiveRoomManager.getInstance().getEventBus().post(ChatEnabledEvent())
                    } else {
                      LiveRoomManager.getInstance().toggleFeature(
                            isEnable = false,
                            feature = 98,
                            msg = resources.getString(R.string.chat_disabled)
                        )
                        LiveRoomManager.getInstance().getEventBus().post(ChatDisabledEvent())
                    }
                }
                // Runs after either path, once the chat state has been applied.
                if(isHybridMode)
                    LiveRoomManager.getInstance().updateHybridChat(binding.switchRepliesChat.isChecked)
            }
            R.id.switchNotificationSound -> {
                binding.apply {
                    // Notification sound can be on only while hand raise request is on. Otherwise
                    // the switch is reset to off, and nothing is saved or tracked.
                    if(switchHandRaiseRequest.isChecked) {
                        if (switchNotificationSound.isChecked) {
                            tvNotificationSoundDescription.text =
                                resources.getString(R.string.toggle_to_turn_off_notification_sound)
                        } else {
                            tvNotificationSoundDescription.text =
                                resources.getString(R.string.toggle_to_turn_on_notification_sound)
                        }
                        liveSessionViewModel.setNotificationSoundEnabled(switchNotificationSound.isChecked)
                        val hMap = HashMap<String, Any>()
                        hMap["status"] = switchNotificationSound.isChecked
                        Analytics.trackEvent("live_class_notification_sound", hMap, requireContext())
                    }else{
                        switchNotificationSound.isChecked = false
                    }
                }
            }
        }
    }

    /**
     * Turns private chat back on, in the switch, the room and analytics, only when the view model
     * says to restore it; otherwise it changes nothing.
     */
    private fun enablePrivateChatIfAllowed() {
        if (!liveSessionViewModel.shouldRestorePrivateChat()) {
            return
        }
        binding.switchPrivateChat.isChecked = true
        liveSessionViewModel.updatePrivateChat(true)
        val hMap = HashMap<String, Any>()
        hMap["status"] = true
        Analytics.trackEvent("live_class_private_chat", hMap, requireContext())
    }

    companion object {
        /**
         * Process-wide flag held in the companion, so every instance shares it and it can be read
         * without a fragment. Within this class, only setPrivateChatEnabled changes it.
         */
        private var privateChatEnabled = true
        fun isPrivateChatOn(): Boolean {
            return privateChatEnabled
        }

        fun setPrivateChatEnabled(enabled: Boolean) { privateChatEnabled = enabled }
        /**
         * Packs every parameter into the arguments Bundle under the keys that onAttach reads, so
         * the values survive when the system recreates the fragment.
         */
        fun newInstance(
            isChatAllowed: Boolean, isHandRaisedSoundAllowed: Boolean, isRaiseHandRequestAllowed: Boolean,
            isFromAgora: Boolean, isHMS: Boolean, isHandraiseEnable: Boolean, cameraType: Int,
            isHybridMode: Boolean
        ): LiveSettingsFragment {
            val fragment = LiveSettingsFragment()
            val args = Bundle()
            args.putBoolean("isHandRaisedSoundAllowed", isHandRaisedSoundAllowed)
            args.putBoolean("isChatAllowed", isChatAllowed)
            args.putBoolean("isRaiseHandRequestAllowed", isRaiseHandRequestAllowed)
            args.putBoolean("isFromAgora", isFromAgora)
            args.putBoolean("isHMS", isHMS)
            args.putBoolean("isHandraiseEnable", isHandraiseEnable)
            args.putInt("PARAM_CAMERA_TYPE", cameraType)
            args.putBoolean("isHybridMode", isHybridMode)
            fragment.arguments = args
            return fragment
        }
    }
}
