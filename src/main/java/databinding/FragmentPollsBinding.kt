/*
 * Holds the root of fragment_polls and its views, found once at construction and grouped into
 * header, poll body and result statistics. Views whose text changes, such as the title, question,
 * timers and counts, are typed TextView. Containers, dividers and buttons are plain View, used for
 * visibility and clicks.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import co.jones.fkuzu.R

/** View binding of fragment_polls: the live poll, its timer and the user's result counts. */
class FragmentPollsBinding private constructor(private val rootView: View) : ViewBinding {
    val pollContainer: View = rootView.findViewById(R.id.pollContainer)
    val headerView: View = rootView.findViewById(R.id.headerView)
    val closeButton: View = rootView.findViewById(R.id.closeButton)
    val headerDivider: View = rootView.findViewById(R.id.headerDivider)
    val noPoll: View = rootView.findViewById(R.id.noPoll)
    val mainLayout: View = rootView.findViewById(R.id.mainLayout)
    val pollTitleTv: TextView = rootView.findViewById(R.id.pollTitleTv)
    /**
     * There are two timer texts, this one and timerTvPortrait inside timerLayoutPortrait. Each
     * keeps its own text, so they are updated separately.
     */
    val timerTv: TextView = rootView.findViewById(R.id.timerTv)
    val timerLayoutPortrait: View = rootView.findViewById(R.id.timerLayoutPortrait)
    val timerTvPortrait: TextView = rootView.findViewById(R.id.timerTvPortrait)
    val questionTv: TextView = rootView.findViewById(R.id.questionTv)
    /**
     * Being a RecyclerView, the options list shows nothing until an adapter is set.
     */
    val optionsRv: RecyclerView = rootView.findViewById(R.id.optionsRv)
    val resultStatsTitle: View = rootView.findViewById(R.id.resultStatsTitle)
    val resultStatsLayout: View = rootView.findViewById(R.id.resultStatsLayout)
    val correctCountTv: TextView = rootView.findViewById(R.id.correctCountTv)
    val wrongCountTv: TextView = rootView.findViewById(R.id.wrongCountTv)
    val notAttemptedCountTv: TextView = rootView.findViewById(R.id.notAttemptedCountTv)
    val resultStatsDivider: View = rootView.findViewById(R.id.resultStatsDivider)
    val resultStatsFooter: View = rootView.findViewById(R.id.resultStatsFooter)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentPollsBinding(inflater.inflate(R.layout.fragment_polls, parent, attachToParent))
    }
}
