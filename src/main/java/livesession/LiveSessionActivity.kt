package livesession

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.liveclass.room.LiveCourseFragment
import app.liveclass.room.LiveSettingsFragment
import app.liveclass.room.PollsFragment
import app.liveclass.room.RoomFragment
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.antmedia.CreatedPollData
import co.jones.fkuzu.R
import coursedialog.BuyCourseLiveClassFragment
import liveclass.FeatureClickListener
import javax.inject.Inject

/**
 * A live session: holds its panels (people, settings, poll, course card) and shows or removes
 * each as [LiveSessionViewModel] says. The view models it and its fragments share come from
 * `vmFactory`. A locked feature opens the course's purchase popup; the course details the card
 * hands on show below the panels.
 */
class LiveSessionActivity : AppCompatActivity(), FeatureClickListener, BuyCourseLiveClassFragment.PopupDismissListener {

    /**
     * Injected before super.onCreate, because super.onCreate may restore fragments that ask for
     * view models through getDefaultViewModelProviderFactory.
     */
    @Inject
    lateinit var vmFactory: ViewModelProvider.Factory

    /**
     * Lazy, so the view model is first built after vmFactory is injected.
     */
    val viewModel by lazy { ViewModelProvider(this)[LiveSessionViewModel::class.java] }
    lateinit var result: TextView

    override fun getDefaultViewModelProviderFactory() = vmFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as ClassplusApplication).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        result = findViewById(R.id.tv_result)
        // Cleared in onDestroy, so the view model, which outlives a rotation, keeps no reference
        // to a destroyed activity.
        viewModel.setFeatureClickListener(this)
        // Runs on every create, so after a rotation the header and collapsed state follow the new
        // orientation.
        viewModel.onOrientationChanged()
        // Only on a fresh start; after a rotation the kept view model already holds the session.
        if (savedInstanceState == null) viewModel.start(intent.getIntExtra(EXTRA_SESSION_ID, 1))
        // Each panel's fragment is added or removed whenever its flag changes.
        viewModel.panels.forEach { (tag, visible) -> visible.observe(this) { show(tag, it) } }
        // Only a poll panel that is showing is enabled or disabled; otherwise nothing happens.
        viewModel.pollInteractive.observe(this) { (fragment(LiveSessionViewModel.POLLS) as? PollsFragment)?.setAdapterEnabled(it) }
        // Without a course the string is formatted with a null name.
        viewModel.openCourseDetailsLiveData().observe(this) { result.text = getString(R.string.live_course_details, it?.details?.name) }
        // Once the session is loaded: the panel or the popup asked for; the poll's panel once the poll is.
        val panel = intent.getStringExtra(EXTRA_PANEL)
        // LiveData replays its latest value, so this runs once the session has loaded, whether
        // before or after this call.
        if (savedInstanceState == null) viewModel.liveSessionCourseDetailsLiveData().observe(this) {
            // The polls panel is left out here; it waits for the poll below.
            panel?.takeIf { it != LiveSessionViewModel.POLLS }?.let { viewModel.panels[it]?.value = true }
            if (intent.getBooleanExtra(EXTRA_POPUP, false)) showPurchasePopup()
        }
        // The poll's value is set even when there is no poll, so the panel opens once loading
        // ends. The observer removes itself so later poll changes don't reopen it.
        if (savedInstanceState == null && panel == LiveSessionViewModel.POLLS) viewModel.getCreatedPollLiveData().observe(this, object : Observer<CreatedPollData?> {
            override fun onChanged(poll: CreatedPollData?) {
                viewModel.getCreatedPollLiveData().removeObserver(this)
                viewModel.setPollViewVisible(true)
            }
        })
    }

    override fun onDestroy() {
        viewModel.setFeatureClickListener(null)
        super.onDestroy()
    }

    /**
     * Every locked feature opens the same purchase popup.
     */
    override fun onFeatureClicked(feature: FeatureClickListener.Feature, sessionId: Int) = showPurchasePopup()

    /** The course's purchase popup; once the session's time is over it can't be closed. */
    private fun showPurchasePopup() = BuyCourseLiveClassFragment.newInstance(viewModel.session?.over == true)
        .apply { setPopupListener(this@LiveSessionActivity) }
        .show(supportFragmentManager, BuyCourseLiveClassFragment.fragmentTag)

    override fun onDismissRequested() {
        (fragment(BuyCourseLiveClassFragment.fragmentTag) as? BuyCourseLiveClassFragment)?.dismiss()
    }

    private fun fragment(tag: String) = supportFragmentManager.findFragmentByTag(tag)

    private fun show(tag: String, visible: Boolean) {
        val current = fragment(tag)
        // commitNow applies at once, so the next findFragmentByTag sees the change.
        if (!visible) current?.let { supportFragmentManager.beginTransaction().remove(it).commitNow() }
        // A panel that is hidden or already shown gets nothing added, so a tag never holds two
        // fragments.
        if (!visible || current != null) return
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, newPanel(tag), tag).commitNow()
    }

    private fun newPanel(tag: String): Fragment = when (tag) {
        LiveSessionViewModel.PEOPLE -> RoomFragment.newInstance()
        LiveSessionViewModel.POLLS -> PollsFragment.create()
        LiveSessionViewModel.COURSE -> LiveCourseFragment.newInstance()
        else -> {
            // Settings may open only after the session and its metadata load; before that both
            // throw.
            val session = viewModel.session!!
            val meta = viewModel.currentMetaData()
            // The arguments are positional; keep their order.
            LiveSettingsFragment.newInstance(
                meta.chat, viewModel.isNotificationSoundEnabled(), session.handRaiseAllowed == 1, false,
                !viewModel.isOwnMediaHost(), meta.hr, viewModel.cameraType, session.hybrid == 1
            )
        }
    }

    companion object {
        const val EXTRA_SESSION_ID = "extra_session_id"
        /** The panel to open: the tag of its fragment, as [LiveSessionViewModel] names them. */
        const val EXTRA_PANEL = "extra_panel"
        /** true: open the course's purchase popup. */
        const val EXTRA_POPUP = "extra_popup"
    }
}
