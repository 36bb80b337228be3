package extensions

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import utils.AppConstants

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Same as show.
 */
fun View.visible() = show()

fun View.hide() {
    visibility = View.GONE
}

/**
 * Same as hide.
 */
fun View.gone() = hide()

/**
 * Unlike hide, the view keeps its space in the layout.
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}

/** VISIBLE when true, GONE when false. */
fun Boolean.toVisibility(): Int = if (this) View.VISIBLE else View.GONE

/** Sets the weight of a view laid out in a LinearLayout. */
fun View.setWeight(weight: Float) {
    // The view must already sit in a LinearLayout. Other params fail the cast, and null params
    // throw. Setting the params again makes the new weight take effect.
    layoutParams = (layoutParams as LinearLayout.LayoutParams).also { it.weight = weight }
}

/** Shows text that carries simple HTML markup (e.g. bold counts). */
fun TextView.setStyledText(text: String) {
    this.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

/**
 * Java callers see this as isTrueOrNull.
 */
@JvmName("isTrueOrNull")
fun Boolean?.isTrue(): Boolean = this == true

/** A yes/no flag sent as a number: true when it is YES. */
val Int?.isTrue: Boolean
    get() = this == AppConstants.YesNo.YES.value

/**
 * Null counts as false.
 */
fun Boolean?.orFalse(): Boolean = this ?: false

/**
 * Null and false both give true.
 */
fun Boolean?.isNullOrFalse(): Boolean = this != true

fun Boolean.toInt(): Int = if (this) 1 else 0

fun Boolean.isAccepted(): Boolean = this

/** A numeric setting flag is on when it is YES. */
fun Int?.isEnabled(): Boolean = isTrue

fun Int?.isEqualTo(other: Int): Boolean = this == other

/**
 * Null gives false, and zero counts as not negative.
 */
fun Int?.isNotNegative(): Boolean = this != null && this >= 0

fun Int.isGreaterThan(other: Int): Boolean = this > other

/**
 * Null is neither a correct nor a wrong answer.
 */
fun Int?.isCorrectAnswer(): Boolean = this == AppConstants.AnswerStatus.YES.value

fun Int?.isWrongAnswer(): Boolean = this == AppConstants.AnswerStatus.NO.value

/**
 * Whitespace alone counts as text here, so "  " gives true, whereas hasText gives false.
 */
fun String?.isNotNullAndNotEmpty(): Boolean = !isNullOrEmpty()

fun String?.isNotNullOrEmpty(): Boolean = isNotNullAndNotEmpty()

/**
 * Null, empty and whitespace-only strings all give false.
 */
fun String?.hasText(): Boolean = !isNullOrBlank()

/** A name can be shown as initials when it holds at least one letter. */
fun isNameValid(name: String?): Boolean = name?.any { it.isLetter() } == true
