/*
 * Shows the live-class people list: a RecyclerView fed by a ParticipantAdapter, a search box and,
 * when the organization enables live-class sharing and the session type is 1, two tabs that split
 * participants into demo and purchased lists by peer role name. Participant data comes from the
 * activity-scoped LiveSessionViewModel and LiveRoomManager.instance. Filtering is handed to the
 * fragment-scoped RoomViewModel, whose LiveData results show or hide the no-result and empty
 * layouts. Each tab keeps its own search query, which is restored when that tab is selected again.
 * The adapter calls back into this fragment for block and hand-raise state, and the fragment
 * forwards those calls to the activity view model.
 */
package app.liveclass.room

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import app.databinding.RoomFragmentBinding
import liveroom.LiveRoomManager
import app.liveclass.people.ParticipantAdapter
import livesession.LiveSessionViewModel
import app.liveclass.viewmodel.RoomViewModel
import app.logging.Logger
import extensions.hasText
import extensions.hide
import extensions.isEnabled
import extensions.isEqualTo
import extensions.isTrue
import extensions.setStyledText
import extensions.setWeight
import extensions.show
import extensions.toVisibility
import co.classplus.app.data.model.antmedia.RoomParticipants
import co.jones.fkuzu.R
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

class RoomFragment : BaseFragment() {
    private lateinit var binding: RoomFragmentBinding
    lateinit var viewModel: RoomViewModel
    /**
     * Picks which list search and resetSearch use; it is read only while the tabs are visible.
     */
    private var isDemoTabSelected = false
    /**
     * Trimmed query last typed in each tab; an empty value makes a tab click reset the search
     * instead of restoring it.
     */
    private var demoSearchQuery = ""
    private var purchasedSearchQuery = ""
    /**
     * Scoped to the activity, so the hosting activity and other fragments see the same session
     * state; lazy because requireActivity only works once the fragment is attached.
     */
    private val activityViewModel: LiveSessionViewModel by lazy {
        ViewModelProvider(requireActivity())[LiveSessionViewModel::class.java]
    }

    /**
     * Starts with an empty list, and rows arrive through replaceParticipants. The four function
     * references let each row read and change block and hand-raise state through this fragment.
     * The boolean passed in is the inverse of isOwnMediaHost.
     */
    private val participantsAdapter: ParticipantAdapter by lazy {
        ParticipantAdapter(
            CopyOnWriteArrayList(),
            !activityViewModel.isOwnMediaHost(),
            activityViewModel.isZeroLagEnabled(),
            parentFragmentManager,
            this::isBlockedUser,
            this::updateBlockStatus,
            this::isHandRaiseLimitAvailable,
            this::updateHandRaiseCounter
        )
    }
    /**
     * These lists are filled only by updateTabCounts through sortParticipant, and tabs and search
     * pass them straight to the adapter.
     */
    private val purchasedParticipants = CopyOnWriteArrayList<RoomParticipants>()
    private val demoParticipants = CopyOnWriteArrayList<RoomParticipants>()

    companion object {
        fun newInstance() = RoomFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.d("@@RoomFragment", "onCreate: ")
        super.onCreate(savedInstanceState)
        activityComponent?.inject(this)
        viewModel =
            ViewModelProvider(this, vmFactory).get(
                RoomViewModel::class.java
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Logger.d("@@RoomFragment", "onCreateView: ")
        // The view is inflated without attaching it to container; the returned root is attached by
        // the fragment framework.
        binding = DataBindingUtil.inflate(inflater, R.layout.room_fragment, container, false)
        binding.viewModel = viewModel
        // Bound LiveData stops updating the layout once the fragment's view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.btnLeave.setOnClickListener { onLeaveClick(it) }
        setupRecyclerView()
        setupSearch()
        observeViewModels()
        return binding.root
    }


    private fun setupSearch() {
        binding.edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // With tabs hidden, the search runs over LiveRoomManager's full list. With tabs
            // visible, it runs over the selected tab's list and saves the query for that tab. For
            // example, with the demo tab selected, typing " ab " stores "ab" in demoSearchQuery
            // and searches demoParticipants for "ab".
            override fun afterTextChanged(s: Editable?) {
                // Without tabs, search in all participants
                var list: CopyOnWriteArrayList<RoomParticipants> = LiveRoomManager.instance.roomParticipants

                if (binding.llLivePersonTabs.visibility == View.VISIBLE) {
                    // With tabs, search in the selected tab and remember its query
                    if (isDemoTabSelected) {
                        list = demoParticipants
                        demoSearchQuery = s.toString().trim()
                    } else {
                        list = purchasedParticipants
                        purchasedSearchQuery = s.toString().trim()
                    }
                }
                viewModel.searchParticipants(
                    s.toString().trim(),
                    list
                )
                // The icon follows the view model's query rather than s.
                updateClearIconVisibility()
            }
        })
        binding.ivClearSearchText.setOnClickListener {
            resetSearch()
        }
    }

    /** Clears the search text and shows the selected tab's full list */
    private fun resetSearch() {
        // setText fires the search watcher with an empty string, which runs an empty search and
        // clears the selected tab's stored query.
        binding.edtSearch.setText("")
        binding.llNoSearchResult.hide()
        // Without tabs, only the search box is cleared; no list is pushed to the adapter here.
        if (binding.llLivePersonTabs.visibility == View.VISIBLE) {
            val list: CopyOnWriteArrayList<RoomParticipants> = when (isDemoTabSelected) {
                true -> demoParticipants
                false -> purchasedParticipants
            }
            showParticipants(list)
        }
    }

    private fun updateClearIconVisibility() {
        if (viewModel.getSearchQuery().isNotEmpty()) {
            binding.ivClearSearchText.show()
        } else {
            binding.ivClearSearchText.hide()
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked again on resume because the query is held in the view model and may outlive the
        // view.
        updateClearIconVisibility()
    }


    private fun setupRecyclerView() {
        binding.rvParticipants.run {
            layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
            setHasFixedSize(true)
            adapter = participantsAdapter
        }
        // Initialize tabs logic
        binding.llLivePersonTabs.visibility =
            (viewModel.getOrganizationDetails()?.isLiveClassShareEnabled.isEnabled() && activityViewModel.getSessionType().isEqualTo(1)).toVisibility()

        if (binding.llLivePersonTabs.visibility == View.VISIBLE) {
            // Each new view starts on the purchased tab; stored queries are not reapplied here.
            isDemoTabSelected = false // Default to Purchased
            // Both lists must be split before purchasedParticipants is shown, or the tab would
            // open empty.
            updateTabCounts()
            showParticipants(purchasedParticipants)

            highlightTab(binding.viewPurchased, binding.tvPurchasedTitle, binding.viewDemo, binding.tvDemoTitle)

            binding.purchasedTab.setOnClickListener { view -> onPurchasedTabClick(binding, view) }
            binding.demoTab.setOnClickListener { view -> onDemoTabClick(binding, view) }
        } else {
            // No tabs: show all participants
            showParticipants(activityViewModel.getParticipantList())
        }
    }

    fun onLeaveClick(view: View) {
        activityViewModel.removeFragment("@@RoomFragment")
        // Checked after removeFragment, so the people-list flag is cleared only while this
        // fragment is still added.
        if (isAdded) activityViewModel.setPeopleListVisible(false)
    }

    fun onPurchasedTabClick(binding: RoomFragmentBinding, view: View) {
        isDemoTabSelected = false
        highlightTab(binding.viewPurchased, binding.tvPurchasedTitle, binding.viewDemo, binding.tvDemoTitle)

        // Purchased rows show their menu options; demo rows hide them.
        participantsAdapter.setHideMenuOptions(false)
        showParticipants(purchasedParticipants)
        binding.tvPurchasedTitle.setStyledText(
            getString(R.string.purchased_count).format((purchasedParticipants.size - 1).toString())
        )

        // Restoring the text fires the watcher, which searches this tab's list again; with no
        // stored query the box is cleared instead.
        if (purchasedSearchQuery.hasText()) {
            binding.edtSearch.setText(purchasedSearchQuery)
        } else {
            resetSearch()
        }
    }

    fun onDemoTabClick(binding: RoomFragmentBinding, view: View) {
        isDemoTabSelected = true
        highlightTab(binding.viewDemo, binding.tvDemoTitle, binding.viewPurchased, binding.tvPurchasedTitle)

        participantsAdapter.setHideMenuOptions(true)
        showParticipants(demoParticipants)
        // Unlike the purchased title, the demo count uses the full list size.
        binding.tvDemoTitle.setStyledText(getString(R.string.demo_count).format(demoParticipants.size.toString()))

        if (demoSearchQuery.hasText()) {
            binding.edtSearch.setText(demoSearchQuery)
        } else {
            resetSearch()
        }
    }

    fun isBlockedUser(connectionId: String): Boolean {
        return activityViewModel.isBlocked(connectionId)
    }

    fun updateHandRaiseCounter(isAccepted: Boolean) {
        activityViewModel.updateAcceptedHands(isAccepted)
    }

    /**
     * position comes from the adapter, and only that row is redrawn.
     */
    fun updateBlockStatus(connectionId: String?, position: Int, name: String) {
        // A null connection id is ignored, and the row is not redrawn.
        connectionId?.let {
            activityViewModel.toggleBlocked(it, name)
            binding.rvParticipants.adapter?.notifyItemChanged(position)
        }
    }
    fun isHandRaiseLimitAvailable(): Boolean {
        return activityViewModel.canAcceptHandRaise()
    }

    private fun onListRefreshed() {
        viewModel.resetListUpdated()
    }

    private fun showParticipants(list: CopyOnWriteArrayList<RoomParticipants>){
        // The callback refreshes the clear icon as part of the adapter's list replacement.
        participantsAdapter.replaceParticipants(list) { updateClearIconVisibility() }
    }

    /** Update the selected and unselected tab line colour, weight and title style */
    private fun highlightTab(selectedLine: View, selectedTitle: TextView,
                             unselectedLine: View, unselectedTitle: TextView) {
        // The selected line gets twice the weight of the unselected one (2f against 1f), plus the
        // primary colour and a bold title.
        unselectedLine.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.separator_grey))
        unselectedLine.setWeight(1f)
        unselectedTitle.setTypeface(unselectedTitle.typeface, Typeface.NORMAL)

        selectedLine.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        selectedLine.setWeight(2f)
        selectedTitle.setTypeface(selectedTitle.typeface, Typeface.BOLD)
    }

    /**
     * Rebuilds both lists from scratch each call; clearing first keeps repeated participant-count
     * events from adding duplicates. The titles are updated even when the tabs are hidden.
     */
    private fun updateTabCounts() {
        demoParticipants.clear()
        purchasedParticipants.clear()
        // Split participants into demo and purchased
        activityViewModel.getParticipantList().forEach {
            sortParticipant(it)
        }
        binding.tvPurchasedTitle.setStyledText(getString(R.string.purchased_count).format((purchasedParticipants.size - 1).toString()))
        binding.tvDemoTitle.setStyledText(getString(R.string.demo_count).format(demoParticipants.size.toString()))
    }

    /**
     * Matches the role name against the two demo role names, ignoring case. A missing peer, role
     * or name yields null, isTrue() treats that as false, and the participant goes to the
     * purchased list.
     */
    private fun sortParticipant(participants: RoomParticipants){
        if (participants.hmsPeer?.hmsRole?.name?.equals("demostudent", ignoreCase = true).isTrue() ||
            participants.hmsPeer?.hmsRole?.name?.equals("demostudentwebrtc", ignoreCase = true).isTrue()
        ) {
            demoParticipants.add(participants)
        } else {
            purchasedParticipants.add(participants)
        }
    }
    private fun observeViewModels() {
        // Each participant-count change re-splits the tab lists, but this does not call
        // showParticipants.
        LiveRoomManager.instance.participantCount.observe(viewLifecycleOwner) {
            if (isAdded) lifecycleScope.launch { updateTabCounts() }
        }

        // For each blocked name, every row whose connectionID matches it is redrawn at its place in
        // the adapter's list, which a tab or a search may narrow.
        activityViewModel.getMetaDataValues().observe(viewLifecycleOwner){
            // Every blocked id is checked against every participant, so the work grows with their
            // product. For example, blocked ["c1"] with two participants whose connectionID is
            // "c1" notifies both of them.
            it.blocked?.forEach {blockedId ->
                activityViewModel.getParticipantList().forEach { participant ->
                    if (participant.connectionID == blockedId) {
                        participantsAdapter.notifyParticipantChanged(participant)
                    }
                }
            }
        }

        activityViewModel.getUpdatedParticipant().observe(viewLifecycleOwner) {
            participantsAdapter.notifyParticipantChanged(it)
            // A hand-raise withdrawn after acceptance lowers the accepted-hands counter by passing
            // false.
            if (it.studentMetaData?.handraiseStatus == "HR_REQ_ACC_WITHDRAW") {
                updateHandRaiseCounter(false)
            }
        }

        viewModel.getIsListUpdated().observe(viewLifecycleOwner) {
            // Only true values act here, and onListRefreshed just calls resetListUpdated.
            if (isAdded && it) lifecycleScope.launch { onListRefreshed() }
        }

        viewModel.getIsNoPeerFoundOnSearch().observe(viewLifecycleOwner) {
            if (it) {
                binding.llNoSearchResult.show()
                // The message embeds the view model's current query.
                binding.tvNoResultTxt.text = getString(R.string.live_class_no_result_desc, viewModel.getSearchQuery())
            } else
                binding.llNoSearchResult.hide()
        }

        viewModel.getIsNoPeerJoined().observe(viewLifecycleOwner) {
            if (it) binding.liveClassEmptyChatLayout.show()
            else binding.liveClassEmptyChatLayout.hide()
        }

        activityViewModel.getParticipantCount().observe(viewLifecycleOwner) {
            // A demo class shows the plain people header with no count. Otherwise the count is
            // either passed through formatCount(it, 1) or inserted as is.
            val isDemoClass = activityViewModel.isDemoClass()
            if (isDemoClass) {
                binding.tvParticipantHeader.text = getString(R.string.people)
            } else if (activityViewModel.shouldFormatCount()) {
                binding.tvParticipantHeader.text =
                    getString(R.string.people_count).format(activityViewModel.formatCount(it, 1))
            } else {
                binding.tvParticipantHeader.text = getString(R.string.people_count).format(it)
            }
        }
    }

    /**
     * Left empty; this fragment builds its view in onCreateView.
     */
    override fun setUp(view: View) {}
}
