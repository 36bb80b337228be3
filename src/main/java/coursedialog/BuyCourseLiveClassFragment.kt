/*
 * A dialog shown during a live session that offers a course for purchase. It shares the
 * activity-scoped LiveSessionViewModel and collects its purchase-popup flow, rebinding course
 * name, image, duration, material, price and discount, tags, coupon section and buttons from each
 * non-null model. Each action button logs a PurchasePopupAnalytics event with viewModel.id(), asks
 * the PopupDismissListener to dismiss the dialog and then opens a deeplink. newInstance stores the
 * session-over flag in the arguments. onCreate reads that flag before onCreateView uses it to hide
 * the close button and make the dialog non-cancelable.
 */
package coursedialog

import adapters.CourseTagAdapter
import analytics.PurchasePopupAnalytics
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import co.classplus.app.data.model.antmedia.createSessionRM.LivePurchasePopupModel
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.jones.fkuzu.R
import androidx.core.content.ContextCompat
import databinding.BuyCourseLiveClassBinding
import extensions.gone
import extensions.isNotNullAndNotEmpty
import extensions.isTrue
import extensions.toVisibility
import extensions.visible
import kotlinx.coroutines.launch
import livesession.LiveSessionViewModel
import utils.AppConstants
import utils.CurrencyFormatter
import utils.ImageUtils
import utils.Navigator
import kotlin.math.roundToInt

class BuyCourseLiveClassFragment : DialogFragment() {

    /**
     * Scoped to the activity so this dialog sees the same view model instance as the activity;
     * lazy so requireActivity is not called before the fragment is attached.
     */
    private val viewModelHolder: Lazy<LiveSessionViewModel> =
        lazy { ViewModelProvider(requireActivity()).get(LiveSessionViewModel::class.java) }
    private var _binding: BuyCourseLiveClassBinding? = null
    /**
     * Becomes null in onCreate when the fragment has no arguments.
     */
    var isSessionOver: Boolean? = false
    private var popupListener: PopupDismissListener? = null
    /**
     * Taken from each emitted model that carries a deeplink; a later model without one leaves the
     * earlier value in place, and the Open course button reads it.
     */
    var redirectDeeplink: DeeplinkModel? = null

    interface PopupDismissListener {
        fun onDismissRequested()
    }

    private val viewModel: LiveSessionViewModel
        get() = viewModelHolder.value
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    private val binding: BuyCourseLiveClassBinding
        get() = _binding!!

    fun setPopupListener(listener: PopupDismissListener) {
        popupListener = listener
    }

    /**
     * Each section is touched only when its data is present; sections are made visible here but
     * never hidden again, so a later model missing a field leaves the earlier text and visibility
     * in place.
     */
    private fun bindPopupData(popUpData: LivePurchasePopupModel) {
        popUpData.redirectDeeplink?.let { deeplink ->
            redirectDeeplink = deeplink
        }
        popUpData.details?.let { details ->
            binding.tvCourseName.text = details.name
            if (details.imageUrl.isNotNullAndNotEmpty()) {
                ImageUtils.loadImage(
                    binding.ivCourse,
                    details.imageUrl,
                    ContextCompat.getDrawable(requireContext(), R.drawable.course_placeholder)
                )
            }
        }
        popUpData.durationText?.let { text ->
            binding.tvCourseDuration.visible()
            binding.tvCourseDuration.text = text.heading
        }
        popUpData.resourseDataText?.let { text ->
            binding.tvCourseMaterial.visible()
            binding.tvCourseMaterial.text = text.heading
        }
        popUpData.priceDetails?.let { price ->
            val discountedPrice = price.price - price.discount
            binding.tvCoursePrice.text = String.format(
                "%s/-",
                CurrencyFormatter.getInstance().formatAmount(discountedPrice.roundToInt().toString(), 0)
            )
            // The original price and discount labels are visible only when discount is above zero.
            binding.tvOriginalPrice.visibility = (price.discount > 0).toVisibility()
            binding.tvDiscount.visibility = (price.discount > 0).toVisibility()
            // Also requires a positive price, which keeps the division below off a zero price;
            // with price 0 and a positive discount, both labels show but keep their earlier text.
            if (price.price > 0 && price.discount > 0) {
                binding.tvOriginalPrice.text = String.format(
                    "%s/-",
                    CurrencyFormatter.getInstance().formatAmount(price.price.roundToInt().toString(), 0)
                )
                // The discount as a fraction of the price: 250 / 1000 = 0.25, shown as "25"
                // followed by the percent_off string.
                val discount = (price.discount.div(price.price))
                binding.tvDiscount.text = String.format(
                    "%s%s",
                    (discount * 100).roundToInt().toString(),
                    getString(R.string.percent_off)
                )
            }
        }
        val list = popUpData.courseTagList
        // Tags are set up only for a non-empty list, in a horizontal row; the adapter is rebuilt
        // on every emission.
        if (!list.isNullOrEmpty()) {
            binding.rvCourseTags.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            binding.rvCourseTags.adapter = CourseTagAdapter(list, AppConstants.CardType.COURSE_IMAGE_CAROUSEL_V2.value)
        }
        // The coupon block appears only when couponText is non-empty.
        if (popUpData.couponText.isNotNullAndNotEmpty()) {
            binding.tvCourseOffers.visible()
            binding.llExcitingOffers.visible()
            binding.tvCouponText.text = popUpData.couponText
            // Closing is left to popupListener rather than calling dismiss() here; the coupon
            // deeplink opens only when the model has one.
            binding.btnViewCoupon.setOnClickListener {
                viewModel.getPopupAnalytics()?.logEvent(PurchasePopupAnalytics.Event.VIEW_COUPON, viewModel.id())
                popupListener?.onDismissRequested()
                popUpData.couponDeeplink?.let {
                    Navigator.openDeeplink(
                        requireContext(),
                        it,
                        null
                    )
                }
            }
        }
        // The click handler is replaced on every emission, so it always uses the deeplink from the
        // latest model.
        binding.btnBuyNow.setOnClickListener {
            viewModel.getPopupAnalytics()?.logEvent(PurchasePopupAnalytics.Event.BUY_NOW, viewModel.id())
            popupListener?.onDismissRequested()
            popUpData.buyNowDeeplink?.let {
                Navigator.openDeeplink(
                    requireContext(),
                    it,
                    null
                )
            }
        }
    }

    private fun setupView() {
        // When the session is over, the close button is hidden, so the user can leave only through
        // the action buttons.
        if (isSessionOver.isTrue()) binding.ivDialogClose.gone()
        // Every non-null emission rebinds the views. Collection runs on the view's lifecycle, so it
        // ends with the binding.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getPurchasePopupFlow().collect {
                it?.let {
                    bindPopupData(it)
                }
            }
        }
        // Before any model with a redirect deeplink arrives, this only logs the event and asks for
        // dismissal.
        binding.btnOpenCourse.setOnClickListener {
            viewModel.getPopupAnalytics()?.logEvent(PurchasePopupAnalytics.Event.OPEN_COURSE, viewModel.id())
            popupListener?.onDismissRequested()
            redirectDeeplink?.let {
                Navigator.openDeeplink(
                    requireContext(),
                    it,
                    null
                )
            }
        }
        // Unlike the other buttons, close dismisses the dialog directly instead of going through
        // popupListener.
        binding.ivDialogClose.setOnClickListener {
            viewModel.getPopupAnalytics()?.logEvent(PurchasePopupAnalytics.Event.CLOSE, viewModel.id())
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one written in newInstance.
        isSessionOver = arguments?.getBoolean("PARAM_IS_LIVE_SESSION_TIME_OVER", false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Centres the dialog on a transparent window; when the session is over, it also blocks
        // cancelling by back press or outside touch.
        dialog?.window?.apply {
            setGravity(Gravity.CENTER)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (isSessionOver.isTrue()) isCancelable = false
        }
        // Stretches the dialog window to full screen and asks for the soft keyboard to be shown.
        val params = dialog?.window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        params?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        dialog?.window?.attributes = params
        _binding = BuyCourseLiveClassBinding.inflate(inflater, container, false)
        // Must run after _binding is assigned, since setupView reads binding.
        setupView()
        return binding.root
    }

    companion object {
        /**
         * Tag to use when adding this dialog to a FragmentManager.
         */
        val fragmentTag: String = BuyCourseLiveClassFragment::class.java.simpleName

        fun newInstance(isSessionOver: Boolean) = BuyCourseLiveClassFragment().apply {
            arguments = Bundle().apply {
                putBoolean("PARAM_IS_LIVE_SESSION_TIME_OVER", isSessionOver)
            }
        }
    }
}
