/*
 * Robolectric tests of LiveSessionActivity against a StubServer started by Host.start for a named
 * user, each opening one panel (people, settings, polls or course) through intent extras. The
 * tests read views and the view model. They check side effects through the SDK object held by
 * ChatPrefs (peer roles, sent messages, session metadata), through EventBus events, and through
 * the server's tables. The h2000dp qualifier gives a tall screen, which rows() relies on to find
 * the participant rows laid out as children without laying the list out itself.
 */
package livesession

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import chat.ChatPrefs
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import co.jones.fkuzu.R
import events.ChatDisabledEvent
import events.ChatEnabledEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.Host
import stubserver.StubServer
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class LiveSessionTest {
    /**
     * The server is lateinit and tearDown stops it, so every test must start one, either through
     * open() or by calling Host.start first.
     */
    private lateinit var server: StubServer
    private lateinit var activity: LiveSessionActivity

    @After
    fun tearDown() = server.stop()

    private fun open(panel: String, user: String = "tutor", session: Int = 1) {
        // A server is started only on the first call. A test can therefore start one itself and
        // edit its data before opening, and a second open in the same test reuses the server; in
        // both cases the user argument is ignored.
        if (!::server.isInitialized) server = Host.start(user)
        val intent = Intent(RuntimeEnvironment.getApplication(), LiveSessionActivity::class.java)
            .putExtra(LiveSessionActivity.EXTRA_SESSION_ID, session).putExtra(LiveSessionActivity.EXTRA_PANEL, panel)
        // setup() drives the activity through create, start and resume. The idle after it lets the
        // loads posted by the view model finish.
        activity = Robolectric.buildActivity(LiveSessionActivity::class.java, intent).setup().get()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * Idles after the click so that the handler's posted work is done before the next assertion.
     * Passing root lets the click target a view inside one list row.
     */
    private fun click(id: Int, root: View = activity.window.decorView) = root.findViewById<View>(id).performClick().also { idle() }
    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as not shown.
     */
    private fun shows(id: Int, root: View = activity.window.decorView) = root.findViewById<View>(id).visibility == View.VISIBLE

    private fun rows(): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.rvParticipants)
        // Idles before reading the children, so list updates posted by search text changes are
        // applied first.
        idle()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun names() = rows().map { it.findViewById<TextView>(R.id.tvParticipantName).text.toString() }
    /**
     * Returns the first row whose name matches, and throws NoSuchElementException when none does.
     */
    private fun row(name: String) = rows().first { it.findViewById<TextView>(R.id.tvParticipantName).text == name }
    /**
     * Reads the peer from the SDK object in ChatPrefs rather than from the UI. The !! fails the
     * test when no SDK is set.
     */
    private fun peer(name: String) = ChatPrefs.getHmsSdk()!!.getPeers().first { it.name == name }

    @Test
    fun peopleSplitIntoPurchasedAndDemoTabsWithCounts() {
        open(LiveSessionViewModel.PEOPLE)
        // The header counts everyone, while each tab title counts its own group; the purchased tab
        // is the one shown first.
        assertEquals("People (6)", text(R.id.tvParticipantHeader))
        assertEquals("Purchased (3)" to "Demo (2)", text(R.id.tvPurchasedTitle) to text(R.id.tvDemoTitle))
        assertEquals(listOf("Asha Rao", "Ravi Kumar", "Sara Thomas", "Imran Sheikh"), names())
        click(R.id.demoTab)
        assertEquals(listOf("Neha Joshi", "Kabir Das"), names())
    }

    @Test
    fun aSessionNotSharedListsEveryoneWithoutTabs() {
        // Session 2 hides the tab bar and lists all six participants in one list.
        open(LiveSessionViewModel.PEOPLE, session = 2)
        assertEquals(false, shows(R.id.llLivePersonTabs))
        assertEquals(6, names().size)
    }

    @Test
    fun searchNarrowsTheTabAndEachTabKeepsItsQuery() {
        open(LiveSessionViewModel.PEOPLE)
        val search = activity.findViewById<EditText>(R.id.edtSearch)
        // setText fires the search field's text watcher, and names() idles so the filtered list is
        // shown; the lower-case "kumar" still matches "Ravi Kumar".
        search.setText("kumar")
        assertEquals(listOf("Ravi Kumar"), names())
        search.setText("zoe")
        assertEquals(emptyList<String>(), names())
        // An empty result shows a message quoting the query and makes the clear icon visible.
        assertEquals("No one named \"zoe\" is here", text(R.id.tvNoResultTxt))
        assertEquals(true, shows(R.id.llNoSearchResult) && shows(R.id.ivClearSearchText))
        // Each tab keeps its own query: the demo tab shows its full list, and going back to
        // purchased brings "zoe" back.
        click(R.id.demoTab)
        assertEquals(listOf("Neha Joshi", "Kabir Das"), names())
        click(R.id.purchasedTab)
        assertEquals("zoe", search.text.toString())
        // Clearing the search restores the purchased tab's four rows and hides the no-result view.
        click(R.id.ivClearSearchText)
        assertEquals(4, names().size)
        assertEquals(false, shows(R.id.llNoSearchResult))
    }

    @Test
    fun acceptingARaisedHandGivesTheSpeakingRoleAndRejectingTakesItBack() {
        open(LiveSessionViewModel.PEOPLE)
        // The same icon toggles the role. The first click on a raised hand gives the peer the
        // studenthandraise role.
        click(R.id.ivHandRaiseAcceptReject, row("Ravi Kumar"))
        assertEquals("studenthandraise", peer("Ravi Kumar").hmsRole.name)
        // The second click returns the role to student, sends that peer a message containing
        // HR_REQ_REJ, and hides the icon.
        click(R.id.ivHandRaiseAcceptReject, row("Ravi Kumar"))
        assertEquals("student", peer("Ravi Kumar").hmsRole.name)
        val message = ChatPrefs.getHmsSdk()!!.messages.last()
        assertEquals("Ravi Kumar" to true, message.recipient!!.name to message.message.contains("HR_REQ_REJ"))
        assertEquals(false, shows(R.id.ivHandRaiseAcceptReject, row("Ravi Kumar")))
    }

    @Test
    fun blockingAsksFirstAndUnblockingDoesNot() {
        open(LiveSessionViewModel.PEOPLE)
        // Blocking goes through the row's popup menu and then a confirm dialog, whose positive
        // button is clicked next.
        click(R.id.ivMenuOptions, row("Sara Thomas"))
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tvBlockUser).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(true, shows(R.id.ivBlockedStatus, row("Sara Thomas")))
        // The session metadata stores the blocked peer's id 202 as a quoted string.
        assertEquals(true, ChatPrefs.getHmsSdk()!!.sessionMetaData!!.contains("\"202\""))
        click(R.id.ivMenuOptions, row("Sara Thomas"))
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<TextView>(R.id.tvBlockUser)
        assertEquals("Unblock", menu.text.toString())
        // After a block the same menu item reads Unblock and acts at once, with no dialog.
        menu.performClick()
        idle()
        assertEquals(false, shows(R.id.ivBlockedStatus, row("Sara Thomas")))
    }

    @Test
    fun aPeerBlockedInTheMetadataIsMarkedInASearchedList() {
        open(LiveSessionViewModel.PEOPLE)
        activity.findViewById<EditText>(R.id.edtSearch).setText("sara")
        assertEquals(listOf("Sara Thomas"), names())
        // Adding to the metadata's blocked list directly does not redraw the list.
        // updateChatEnabled(true) is called to make it refresh, and the mark must still show while
        // the search filter is active.
        activity.viewModel.currentMetaData().blocked!!.add("202")
        activity.viewModel.updateChatEnabled(true)
        assertEquals(true, shows(R.id.ivBlockedStatus, row("Sara Thomas")))
    }

    /**
     * Records the chat events in the order they are posted, as "on" or "off". Only the chat test
     * registers it on the default bus.
     */
    class Events {
        val posted = ArrayList<String>()
        @Subscribe fun on(e: ChatEnabledEvent) { posted += "on" }
        @Subscribe fun on(e: ChatDisabledEvent) { posted += "off" }
    }

    @Test
    fun chatOffPostsItsEventAndTurnsPrivateChatOffUntilChatIsBack() {
        open(LiveSessionViewModel.SETTINGS)
        val events = Events().also { EventBus.getDefault().register(it) }
        val privateChat = activity.findViewById<Switch>(R.id.switchPrivateChat)
        // Turning chat off posts ChatDisabledEvent, forces private chat off in both the switch and
        // the view model, and changes the description text.
        click(R.id.switchRepliesChat)
        assertEquals(listOf("off"), events.posted)
        assertEquals(false, privateChat.isChecked || activity.viewModel.isPrivateChatEnabled())
        assertEquals("Chat is off. Turn on to let students chat.", text(R.id.tvChatDescription))
        // Turning chat back on posts ChatEnabledEvent and restores private chat in both places.
        click(R.id.switchRepliesChat)
        assertEquals(listOf("off", "on"), events.posted)
        assertEquals(true, privateChat.isChecked && activity.viewModel.isPrivateChatEnabled())
        EventBus.getDefault().unregister(events)
    }

    @Test
    fun notificationSoundStaysOffWhileHandRaiseRequestsAreOff() {
        open(LiveSessionViewModel.SETTINGS)
        // The order matters: sound goes off, then hand-raise requests go off, and the attempt to
        // turn sound on again leaves it off. The metadata's hr flag is also false.
        click(R.id.switchNotificationSound)
        click(R.id.switchHandRaiseRequest)
        click(R.id.switchNotificationSound)
        assertEquals(false, activity.findViewById<Switch>(R.id.switchNotificationSound).isChecked)
        assertEquals(false, activity.viewModel.isNotificationSoundEnabled())
        assertEquals(false, activity.viewModel.currentMetaData().hr)
    }

    @Test
    fun settingsOpenForASessionOnTheOrgsOwnHost() {
        // The server is started before open so that session 1 can be given ownHost = 1 first.
        server = Host.start("tutor")
        server.rows("liveSessions").single { it["id"].asInt == 1 }.addProperty("ownHost", 1)
        open(LiveSessionViewModel.SETTINGS)
        assertEquals(true, shows(R.id.switchRepliesChat))
    }

    @Test
    fun theCameraSpinnerOpensOnTheCurrentCameraAndSwitchesOnAChange() {
        open(LiveSessionViewModel.SETTINGS)
        val spinner = activity.findViewById<Spinner>(R.id.spinnerCamera)
        // Spinner positions and camera types are inverted: position 1 corresponds to cameraType 0,
        // and selecting position 0 gives cameraType 1.
        assertEquals(1 to 0, spinner.selectedItemPosition to activity.viewModel.cameraType)
        spinner.setSelection(0)
        idle()
        assertEquals(1, activity.viewModel.cameraType)
    }

    @Test
    fun theHandRaiseSoundSwitchTurnsTheSoundOff() {
        open(LiveSessionViewModel.SETTINGS)
        // Turning off the hand-raise sound also turns off notification sound, in both the view
        // model and its switch.
        click(R.id.switchHandRaiseSound)
        assertEquals(false, activity.viewModel.isNotificationSoundEnabled() || activity.findViewById<Switch>(R.id.switchNotificationSound).isChecked)
    }

    @Test
    fun aLivePollIsAnsweredTimesOutAndCountsTheStudentsPolls() {
        open(LiveSessionViewModel.POLLS, user = "student")
        val options = activity.findViewById<RecyclerView>(R.id.optionsRv)
        assertEquals(listOf("1 and 6", "2 and 3", "-2 and -3"), (0..2).map { (options.getChildAt(it) as TextView).text.toString() })
        // The timer may have ticked since the poll started, so any value from 20 to 30 s is
        // accepted.
        assertTrue(text(R.id.timerTvPortrait).matches(Regex("Time left: (2\\d|30) s")))
        assertEquals("Please select your answer", text(R.id.pollTitleTv))
        options.getChildAt(1).performClick()
        // Tapping the second option stores selection 1 for poll 31, so the stored value is the
        // option's index.
        assertEquals(1, server.rows("livePollAnswers").single { it["pollId"].asInt == 31 }["selection"].asInt)
        // Advancing the clock 31 s outlasts the 30 s timer. idleUntil then waits through "Time
        // over" until the results, which arrive from another thread, replace it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        testing.idleUntil { text(R.id.timerTvPortrait) != "Time over" }
        assertEquals("Poll result" to "You got the correct answer", text(R.id.pollTitleTv) to text(R.id.timerTvPortrait))
        // Counts of 2 correct, 1 wrong and 1 not attempted; the same numbers are synced to the
        // server's livePollSyncs table.
        assertEquals(listOf("2", "1", "1"), listOf(R.id.correctCountTv, R.id.wrongCountTv, R.id.notAttemptedCountTv).map(::text))
        val sync = server.rows("livePollSyncs").single()
        assertEquals(listOf(31, 2, 1, 1), listOf("pollId", "correct", "wrong", "notAttempted").map { sync[it].asInt })
    }

    /**
     * Casts the option's background to ColorDrawable, so any other kind of background fails the
     * cast.
     */
    private fun optionColor(i: Int) = (activity.findViewById<RecyclerView>(R.id.optionsRv).getChildAt(i).background as ColorDrawable).color
    private fun color(id: Int) = activity.getColor(id)

    @Test
    fun aStoredAnswerIsMarkedWhenThePollOpensAndOnReopen() {
        server = Host.start("student")
        // The answer (selection 2 by user 201) is stored before open. open() keeps the server
        // started here, so the third option opens marked with colorPrimary.
        server.table("livePollAnswers").add(JsonParser.parseString("""{"pollId": 31, "userId": 201, "selection": 2}"""))
        open(LiveSessionViewModel.POLLS, user = "student")
        assertEquals(listOf(R.color.white, R.color.white, R.color.colorPrimary).map(::color), (0..2).map(::optionColor))
        click(R.id.closeButton)
        // Closing the poll and showing it again through setPollViewVisible(true) must mark the
        // stored answer again.
        activity.viewModel.setPollViewVisible(true)
        idle()
        assertEquals(color(R.color.colorPrimary), optionColor(2))
    }

    @Test
    fun aStoredAnswerIsMarkedInIndexOrderWhenTheOptionsArriveOutOfOrder() {
        server = Host.start("student")
        val poll = server.rows("livePolls").single { it["pollId"].asInt == 31 }
        // Replaces the poll's options with the same array reversed. The screen still lists them in
        // index order, and selection 2 marks the third row shown.
        poll.add("options", JsonArray().apply { poll["options"].asJsonArray.reversed().forEach(::add) })
        server.table("livePollAnswers").add(JsonParser.parseString("""{"pollId": 31, "userId": 201, "selection": 2}"""))
        open(LiveSessionViewModel.POLLS, user = "student")
        val options = activity.findViewById<RecyclerView>(R.id.optionsRv)
        assertEquals(listOf("1 and 6", "2 and 3", "-2 and -3"), (0..2).map { (options.getChildAt(it) as TextView).text.toString() })
        assertEquals(listOf(R.color.white, R.color.white, R.color.colorPrimary).map(::color), (0..2).map(::optionColor))
    }

    @Test
    fun aPollWhoseTimeHasRunOutOpensOnItsResults() {
        server = Host.start("student")
        // Setting startedAt 31 s in the past puts the poll beyond the 30 s timer, so it opens
        // directly on its results.
        server.rows("livePolls").single { it["pollId"].asInt == 31 }.addProperty("startedAt", Instant.now().minusSeconds(31).toString())
        open(LiveSessionViewModel.POLLS, user = "student")
        assertEquals("Poll result" to "You have not attempted this poll", text(R.id.pollTitleTv) to text(R.id.timerTvPortrait))
        // Option 1 is the correct one, as the earlier test got "correct answer" by choosing
        // selection 1, so it is shown in green.
        assertEquals(color(R.color.color_32A22A), optionColor(1))
    }

    @Test
    fun theCourseCardShowsTheCouponOnlyWhenThereIsOne() {
        open(LiveSessionViewModel.COURSE)
        assertEquals(listOf("Class 10 Maths Full Course", "12 months", "Use LIVE20 for 20% off"),
            listOf(R.id.tvCourseName, R.id.tvDurationHeading, R.id.tvCouponText).map(::text))
        assertEquals(true, shows(R.id.offerGroup))
        // The second open reuses the server and replaces the activity field with a new activity
        // for session 2, which has no coupon.
        open(LiveSessionViewModel.COURSE, session = 2)
        assertEquals(false, shows(R.id.offerGroup))
    }
}
