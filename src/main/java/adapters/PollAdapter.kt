/*
 * Shows a poll's options as text rows and passes taps on them to the caller. Four stored settings
 * decide how each row looks and whether a tap is passed on: the poll kind, the correct answer's
 * index, poll access and whether options are enabled. The setters only store these values, so rows
 * already on screen change only when they are bound again.
 */
package adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.antmedia.CreatedPollData
import co.classplus.app.data.model.antmedia.OptionData
import co.jones.fkuzu.R
import utils.AppConstants

/**
 * A poll's options. While the poll is live a tap on an option is passed on; its results mark the
 * right option green and a wrong choice red. A user without poll access only views it.
 */
class PollAdapter(private val onOptionClick: (OptionData) -> Unit) : ListAdapter<OptionData, PollAdapter.Holder>(Diff) {
    private var pollKind = ""
    private var correctAnswer: Int? = null
    private var pollAccess = false
    private var optionsEnabled = true

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    fun setPollKind(kind: String) {
        pollKind = kind
    }

    fun setCorrectAnswer(answer: Int?) {
        correctAnswer = answer
    }

    fun setPollAccess(access: Boolean) {
        pollAccess = access
    }

    fun setOptionsEnabled(enabled: Boolean) {
        optionsEnabled = enabled
    }

    /**
     * The poll counts as live only when its kind string equals KIND_LIVE's text form; any other
     * kind counts as finished, including the empty starting value.
     */
    fun isPollLive() = pollKind == CreatedPollData.KIND_LIVE.toString()

    fun isViewOnly() = !pollAccess

    fun getSelectedIndex() = currentList.indexOfFirst { it.isSelected == true }

    /** The user's choice: right, wrong, or none made. */
    fun getAnswerStatus() = when (getSelectedIndex()) {
        -1 -> AppConstants.AnswerStatus.INVALID.value
        // A selected index equal to the stored answer index is right. With no answer stored, any
        // choice falls to NO. Example: with option 2 picked, an answer of 2 gives YES and an
        // answer of 0 gives NO.
        correctAnswer -> AppConstants.AnswerStatus.YES.value
        else -> AppConstants.AnswerStatus.NO.value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_poll_option, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val option = getItem(position)
        val selected = option.isSelected == true
        // The first match wins. Once the poll is over, the correct row keeps the correct-answer
        // color even when it was chosen, and a chosen wrong row takes the other color. While the
        // poll is live, only the chosen row is colored.
        val color = when {
            !isPollLive() && position == correctAnswer -> R.color.color_32A22A
            !isPollLive() && selected -> R.color.color_FF4058
            selected -> R.color.colorPrimary
            else -> R.color.white
        }
        holder.view.text = option.text
        holder.view.setBackgroundColor(ContextCompat.getColor(holder.view.context, color))
        // White rows get dark text and colored rows get white text.
        holder.view.setTextColor(ContextCompat.getColor(holder.view.context, if (color == R.color.white) R.color.color_0A1629 else R.color.white))
        holder.view.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        holder.view.setOnClickListener { if (optionsEnabled && isPollLive()) onOptionClick(option) }
    }

    private object Diff : DiffUtil.ItemCallback<OptionData>() {
        override fun areItemsTheSame(oldItem: OptionData, newItem: OptionData) = oldItem.index == newItem.index
        override fun areContentsTheSame(oldItem: OptionData, newItem: OptionData) = false
    }
}
