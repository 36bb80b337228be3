/*
 * Shows the current poll of a live session in a panel, driven by the activity-scoped
 * LiveSessionViewModel. When the created-poll LiveData emits, showPollOf fills the options list.
 * Once the adapter has applied that list, a live poll records its selection, which may be
 * restored, and a finished poll goes to showResults, which tallies the stored student results,
 * shows the counts and syncs them. Option taps go through onOptionSelected, which checks access,
 * marks one option and reports it to the model. A separate timer observer writes countdown or
 * time-over text, and isPollShown keeps it from overwriting result text.
 */
package app.liveclass.room

import adapters.PollAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import co.classplus.app.data.model.antmedia.CreatedPollData
import co.classplus.app.data.model.antmedia.OptionData
import co.classplus.app.data.model.antmedia.PollSyncOptionData
import co.classplus.app.data.model.antmedia.SelectedPollOption
import co.classplus.app.data.model.antmedia.StudentPollResultsModel
import co.jones.fkuzu.R
import databinding.FragmentPollsBinding
import extensions.gone
import extensions.isCorrectAnswer
import extensions.isGreaterThan
import extensions.isNotNegative
import extensions.isNullOrFalse
import extensions.isWrongAnswer
import extensions.orFalse
import extensions.toInt
import extensions.toVisibility
import extensions.visible
import liveclass.FeatureClickListener
import livesession.LiveSessionViewModel
import timer.PollTimerState
import utils.AppConstants
import utils.DimensionUtils

class PollsFragment : Fragment() {
    private var _binding: FragmentPollsBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!
    /**
     * Built once per fragment on first use; its callback sends every option tap to
     * onOptionSelected.
     */
    private val adapter: PollAdapter by lazy {
        PollAdapter {
            onOptionSelected(it)
        }
    }

    private lateinit var liveSessionViewModel: LiveSessionViewModel
    /**
     * Set by showResults and cleared by showPollOf; while true, timer emissions only log and leave
     * the result message in place.
     */
    private var isPollShown = false

    private var pollResults: StudentPollResultsModel? = null
    /**
     * Index of the correct option for a live, interactive poll, compared with the tapped list
     * position to build the 1/0 answer flag; -1 when the poll has no correct answer, so no
     * position matches.
     */
    private var correctAnswer: Int? = -1
    /**
     * Assigned only inside the submitList callback, so a selection made before the new list is
     * applied still carries the previous poll's id.
     */
    private var pollIdText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so poll state is shared with the rest of the live session screen
        // and outlives this fragment.
        liveSessionViewModel = ViewModelProvider(requireActivity()).get(LiveSessionViewModel::class.java)
        liveSessionViewModel.let {
            pollResults = it.getStudentPollResults()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentPollsBinding.inflate(inflater, container, false)
        // Also shows the no-poll placeholder, which stays until the first poll emission arrives.
        setupListeners()
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

    private fun setupListeners() {
        binding.closeButton.setOnClickListener {
            liveSessionViewModel.onFragmentClosed(TAG)
            // The visibility change is skipped once the fragment is detached; the close
            // notification is still sent.
            if (isAdded) liveSessionViewModel.setPollViewVisible(false)
        }
        binding.noPoll.visible()
    }

    /**
     * Without poll access the tap becomes a POLL feature click with the model's id, interaction is
     * turned off and nothing is marked. Otherwise, before submission, only the option whose index
     * equals the tapped index is selected, and its list position i is reported. For example,
     * tapping position 1 with correctAnswer 1 reports flag 1, and with correctAnswer 2 it reports
     * 0.
     */
    private fun onOptionSelected(optionData: OptionData) {
        liveSessionViewModel.apply {
            if (hasPollAccess().isNullOrFalse()) {
                getFeatureClickListener()?.onFeatureClicked(FeatureClickListener.Feature.POLL, id())
                setPollInteractive(false)
                return
            }

            if (!isPollSubmitted()) {
                adapter.currentList.forEachIndexed { i, option ->
                    option.isSelected = option.index == optionData.index

                    if (!adapter.isViewOnly() && option.isSelected.orFalse()) {
                        liveSessionViewModel.setSelectedPollOption(SelectedPollOption(i, pollIdText, (correctAnswer == i).toInt()))
                    }
                }

                // The items are changed in place rather than replaced, so the whole list is
                // redrawn to show the new selection.
                adapter.notifyDataSetChanged()
            }

            // Runs for every tap that has access, including taps after submission, when the
            // selection no longer changes.
            onPollOptionClicked(optionData)
        }
    }

    private fun observeViewModel() {
        liveSessionViewModel.let { model ->
            // Observe poll data
            model.getCreatedPollLiveData().observe(viewLifecycleOwner) { createdPollData ->
                liveSessionViewModel.setPollActive(createdPollData != null)

                if (createdPollData != null) {
                    showPollOf(createdPollData)
                } else {
                    binding.noPoll.visible()
                    binding.mainLayout.gone()
                }
            }

            // Toggle header views and background
            model.getHeaderHiddenLiveData().observe(viewLifecycleOwner) { isHeaderHidden ->
                if (isAdded) {
                    // With a fixed layout, header emissions are ignored and the header keeps its
                    // current state.
                    if (!liveSessionViewModel.isLayoutFixed()) {
                        if (isHeaderHidden) {
                            binding.closeButton.setVisibility(GONE_VISIBILITY)
                            binding.headerView.setVisibility(GONE_VISIBILITY)
                            binding.headerDivider.setVisibility(GONE_VISIBILITY)
                            // Clearing the resource first drops the rounded-corner drawable so the
                            // plain white fill replaces it; the other branch restores the
                            // drawable.
                            binding.pollContainer.setBackgroundResource(0)
                            binding.pollContainer.setBackgroundColor(resources.getColor(com.otpless.R.color.white))
                        } else {
                            binding.closeButton.setVisibility(View.VISIBLE)
                            binding.headerView.setVisibility(View.VISIBLE)
                            binding.headerDivider.setVisibility(View.VISIBLE)
                            binding.pollContainer.setBackgroundResource(R.drawable.less_rounded_corners)
                        }
                    }
                }
            }

            // Observe timer state
            model.getPollTimerLiveData().observe(viewLifecycleOwner) { state ->
                when (state) {
                    is PollTimerState.Running -> {
                        // After results are shown, ticks must not replace the verdict text.
                        if (isPollShown) {
                            println("OnLeaderboard pollResultStatsExecuted")
                        } else {
                            if (model.isPortrait()) {
                                // The seconds value is remainingMillis divided by 1000, so 5000
                                // shows 5. Portrait and landscape write to different views with
                                // different colors.
                                binding.timerTvPortrait.text =
                                    getString(R.string.time_left_poll, (state.remainingMillis / 1000))
                                binding.timerTvPortrait.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_0A1629))
                            } else {
                                binding.timerTv.text =
                                    getString(R.string.time_left_poll, (state.remainingMillis / 1000))
                                binding.timerTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_32A22A))
                            }
                        }
                    }
                    is PollTimerState.Finished -> {
                        // A finished timer after results keeps the verdict instead of showing time
                        // over.
                        if (isPollShown) {
                            println("OnLeaderboard OnPollTimerFinished")
                            return@observe
                        }
                        showTimeOver()
                    }
                }
            }
        }
    }

    /**
     * Marks results as shown and reveals the stats controls only in portrait. When not restoring,
     * it writes the adapter's answer status and, unless view-only, stores the final selection. It
     * then tallies every entry in the stored results, whichever poll it belongs to.
     */
    private fun showResults(createdPollData: CreatedPollData) {
        isPollShown = true
        val isPortrait = liveSessionViewModel.isPortrait()
        // Captured before the loop, because the loop clears the model's restoring flag; the sync
        // check below must still see the value from the start of the call.
        val isRestoring = liveSessionViewModel.isPollStateRestoring()

        setControlsVisibility(isPortrait.toVisibility())

        if (!liveSessionViewModel.isPollStateRestoring()) {
            setTimerTextResult(
                if (isPortrait) binding.timerTvPortrait else binding.timerTv,
                adapter.getAnswerStatus(),
            )
            if (!adapter.isViewOnly()) {
                liveSessionViewModel.setSelectedPollOption(SelectedPollOption(adapter.getSelectedIndex(), pollIdText, adapter.getAnswerStatus()))
            }
        }

        val pollResults = liveSessionViewModel.getStudentPollResults()
        var correctCount = 0
        var wrongCount = 0
        var noAnswerCount = 0
        pollResults?.pollOptionsList?.forEach { selectedOption ->
            if (liveSessionViewModel.isPollStateRestoring() && createdPollData.pollId.toString().equals(selectedOption.pollId, ignoreCase = true)
            ) {
                markSelectedOption(createdPollData, selectedOption)
                setTimerTextResult(
                    if (isPortrait) binding.timerTvPortrait else binding.timerTv,
                    selectedOption.isCorrect,
                )
                liveSessionViewModel.setPollStateRestoring(false)
            }

            // Any status other than these three constants is not counted. Entries YES, YES, NO
            // give counts 2, 1 and 0.
            when (selectedOption.isCorrect) {
                AppConstants.AnswerStatus.YES.value -> correctCount++
                AppConstants.AnswerStatus.NO.value -> wrongCount++
                AppConstants.AnswerStatus.INVALID.value -> noAnswerCount++
            }
        }

        if (isPortrait) {
            binding.correctCountTv.text = correctCount.toString()
            binding.wrongCountTv.text = wrongCount.toString()
            binding.notAttemptedCountTv.text = noAnswerCount.toString()
        }
        // Only a fresh result from an interactive user is synced; restored or view-only results
        // are not sent again.
        if (!isRestoring && !adapter.isViewOnly()) {
            liveSessionViewModel.syncPollResult(
                PollSyncOptionData(
                    pollIdText,
                    correctCount,
                    wrongCount,
                    noAnswerCount,
                ),
            )
        }
        // With nothing tallied, the stats stay hidden even in portrait.
        if (correctCount == 0 && wrongCount == 0 && noAnswerCount == 0) {
            setControlsVisibility(GONE_VISIBILITY)
        }
    }

    private fun setControlsVisibility(visibility: Int) {
        binding.apply {
            resultStatsTitle.setVisibility(visibility)
            resultStatsLayout.setVisibility(visibility)
            resultStatsDivider.setVisibility(visibility)
            resultStatsFooter.setVisibility(visibility)
        }
    }

    private fun showPollOf(createdPollData: CreatedPollData) {
        isPollShown = false
        val isPortrait = liveSessionViewModel.isPortrait()

        // Portrait uses the timer layout and landscape the single timer text, so exactly one of
        // them is shown.
        binding.timerLayoutPortrait.setVisibility(isPortrait.toVisibility())
        binding.timerTv.setVisibility((!isPortrait).toVisibility())
        binding.noPoll.gone()
        binding.mainLayout.visible()

        adapter.setPollKind(createdPollData.kind.toString())
        // Live polls get a prompt title and an outlined question with 15dp left and 16dp top
        // margins; result polls show the question flush with no background.
        if (adapter.isPollLive()) {
            binding.pollTitleTv.text = getString(R.string.please_select_your_answer)
            binding.questionTv.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.shape_rectangle_filled_white_outline_black_r16)
            setQuestionMargins(left = DimensionUtils.dpToPx(15.0f), top = DimensionUtils.dpToPx(16.0f))
        } else {
            binding.pollTitleTv.text = getString(R.string.poll_result)
            binding.questionTv.background = null
            setQuestionMargins(DimensionUtils.dpToPx(0.0f), DimensionUtils.dpToPx(0.0f))
        }
        // A null or blank question hides the question view.
        createdPollData.question?.takeIf { it.isNotBlank() }?.let { question ->
            binding.questionTv.apply {
                text = String.format(getString(R.string.question_str), createdPollData.question)
                visible()
            }
        } ?: binding.questionTv.gone()

        binding.optionsRv.adapter = adapter
        adapter.setCorrectAnswer(createdPollData.correctAnswer)
        adapter.setPollAccess(liveSessionViewModel.hasPollAccess().orFalse())
        val optionListSorted = createdPollData.optionList?.sortedBy { it.index }

        // Work that depends on the options waits until the adapter has applied the list. A
        // non-live poll goes to results, a live interactive poll restores and records its
        // selection, and a live view-only poll only hides the stats.
        adapter.submitList(optionListSorted) {
            pollIdText = createdPollData.pollId.toString()

            if (!adapter.isPollLive()) {
                showResults(createdPollData)
            } else if (adapter.isPollLive() && !adapter.isViewOnly()) {
                correctAnswer = createdPollData.correctAnswer ?: -1
                var restoredSelection = -1

                // Every entry matching this poll's id is applied, so when several match, the last
                // one's selection wins.
                if (liveSessionViewModel.isPollStateRestoring()) {
                    liveSessionViewModel.getStudentPollResults()?.pollOptionsList?.forEach { selectedOption ->
                        if (createdPollData.pollId.toString().equals(selectedOption.pollId, ignoreCase = true)
                        ) {
                            restoredSelection = selectedOption.selection ?: -1
                            markSelectedOption(createdPollData, selectedOption)
                        }
                    }
                }

                // Cleared on every live, interactive path. The selection is stored with status -1,
                // meaning not judged yet, and with -1 as the index when nothing was restored.
                liveSessionViewModel.setPollStateRestoring(false)
                liveSessionViewModel.setSelectedPollOption(
                    SelectedPollOption(
                        restoredSelection,
                        pollIdText,
                        -1,
                    ),
                )
                setControlsVisibility(GONE_VISIBILITY)
            } else {
                setControlsVisibility(GONE_VISIBILITY)
            }
        }
    }

    /**
     * Lets the host enable or disable option taps from outside the fragment.
     */
    fun setAdapterEnabled(enabled: Boolean) {
        adapter.setOptionsEnabled(enabled)
    }

    /**
     * Sorts the options by index, marks the stored position and resubmits the list. A negative or
     * out-of-range selection leaves the list untouched. With three options, a selection of 2 marks
     * the option with the highest index. The sorted list holds the same option objects, so the
     * poll data's options are marked too.
     */
    private fun markSelectedOption(
        createdPollData: CreatedPollData,
        selectedOption: SelectedPollOption,
    ) {
        createdPollData.optionList?.sortedBy { it.index }?.let {
            if (selectedOption.selection.isNotNegative() && it.size.isGreaterThan(selectedOption.selection ?: -1)) {
                // Selection is known to be non-negative and within the list at this point, so the
                // fallback to 0 is never used; the list, sorted as shown, is resubmitted so the
                // adapter redraws the restored choice.
                it[selectedOption.selection ?: 0].isSelected = true
                adapter.submitList(it)
            }
        }
    }

    /**
     * Public, so it can be called outside the timer observer; interactive and view-only users get
     * different text colors.
     */
    fun showTimeOver() {
        val timerView = if (liveSessionViewModel.isPortrait()) binding.timerTvPortrait else binding.timerTv
        timerView.text = getString(R.string.time_over_poll)

        val colorRes = if (!adapter.isViewOnly()) R.color.color_0A1629 else R.color.color_FF4058
        timerView.setTextColor(ContextCompat.getColor(requireContext(), colorRes))
    }

    private fun setTimerTextResult(
        timerTextView: TextView,
        isCorrect: Int?,
    ) {
        // View-only users have no answer of their own, so they get the time-over text instead of a
        // verdict.
        if (adapter.isViewOnly()) {
            showTimeOver()
            return
        }

        println("OnLeaderboard setTimerTextResult")
        // Checked in order: correct, then wrong; any other status reads as not attempted.
        timerTextView.text = when {
            isCorrect.isCorrectAnswer() -> getString(R.string.you_got_the_correct_answer)
            isCorrect.isWrongAnswer() -> getString(R.string.you_got_the_wrong_answer)
            else -> getString(R.string.you_have_not_attempted_answer)
        }
        timerTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_0A1629))
    }

    private fun setQuestionMargins(left: Int, top: Int) {
        val params = binding.questionTv.layoutParams as ViewGroup.MarginLayoutParams
        // Sets the left and top margins and zeroes the right and bottom ones.
        params.setMargins(left, top, 0, 0)
    }

    companion object {
        /**
         * Passed to onFragmentClosed to identify this panel.
         */
        private val TAG = PollsFragment::class.java.simpleName
        private const val GONE_VISIBILITY = View.GONE
        fun create() = PollsFragment()
    }
}
