package utils

import android.content.Context
import co.jones.fkuzu.R

object TagUtils {

    /** Tax type whose tax is added on top of the amount; any other type adds nothing. */
    private const val TAX_EXCLUSIVE = 2

    /** Puts [insert] into [text] at [index]. */
    @JvmStatic
    fun insertTransformation(text: String, insert: String, index: Int): String =
        StringBuilder(text).insert(index, insert).toString()

    /** Comma-separated ids, as the API takes them: "3,7,12". */
    @JvmStatic
    fun join(ids: Collection<Int>): String = ids.joinToString(",")

    @JvmStatic
    fun getBatchCountText(context: Context, count: Int): String =
        context.resources.getQuantityString(R.plurals.batches_selected, count, count)

    @JvmStatic
    fun formatBatchCount(context: Context, count: Int): String = getBatchCountText(context, count)

    @JvmStatic
    fun formatCourseCount(context: Context, count: Int): String =
        context.resources.getQuantityString(R.plurals.courses_selected, count, count)

    /**
     * The amount to pay: with an exclusive tax type, [taxValue] percent is added on top
     * (1000 at 18 gives 1180); otherwise the amount already holds any tax.
     */
    @JvmStatic
    fun getAmountWithTax(amount: Double, taxType: Int, taxValue: Double): Double =
        if (taxType == TAX_EXCLUSIVE) amount + amount * taxValue / 100 else amount
}
