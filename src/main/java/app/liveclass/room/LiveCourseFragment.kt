/*
 * Shows the live session's course card (name, description, image, duration and resource rows, and
 * an optional coupon offer), filled from course details published by a view model shared with the
 * hosting activity. The view model is fetched in onCreate, before any observer or click handler
 * uses it. The binding exists only between onCreateView and onDestroyView. Click listeners are
 * attached during inflation, and observers are registered in onViewCreated against the view
 * lifecycle. A collapsed-state stream hides or shows the trial-class controls unless the view
 * model reports the layout as locked.
 */
package app.liveclass.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import livesession.LiveSessionViewModel
import utils.ViewUtils
import databinding.LiveCourseBinding

class LiveCourseFragment : Fragment() {
    /**
     * Backing field for binding; it is null outside the view's lifetime.
     */
    private var _binding: LiveCourseBinding? = null
    private lateinit var viewModel: LiveSessionViewModel

    companion object {
        fun newInstance() = LiveCourseFragment()
    }

    /**
     * The !! makes any read before onCreateView or after onDestroyView throw a
     * NullPointerException.
     */
    val binding: LiveCourseBinding
        get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to requireActivity() gives every fragment of the same activity this one
        // instance; it needs the fragment to be attached.
        viewModel = ViewModelProvider(requireActivity()).get(LiveSessionViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        _binding = LiveCourseBinding.inflate(inflater, container, false)
        // Must run after _binding is assigned, because setupClickListeners reads binding.
        setupClickListeners()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeCourseDetails()
        observeVisibility()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the views be collected while the fragment object itself
        // survives.
        _binding = null
    }

    fun observeVisibility() {
        viewModel.collapsedStateLiveData().observe(viewLifecycleOwner) { isCollapsed ->
            if (!isAdded) return@observe
            // While the layout is locked, collapse changes are ignored and the views keep their
            // last state.
            if(!viewModel.isLayoutLocked()) {
                if (isCollapsed) {
                    binding.trialClassButton.visibility = View.GONE
                    binding.trialClassTitle.visibility = View.GONE
                    binding.trialClassDivider.visibility = View.GONE
                    // Clearing the drawable first removes the rounded-corner background before the
                    // flat white colour is set; expanding restores the drawable.
                    binding.courseCard.setBackgroundResource(0)
                    binding.courseCard.setBackgroundColor(resources.getColor(com.otpless.R.color.white))
                } else {
                    binding.trialClassButton.visibility = View.VISIBLE
                    binding.trialClassTitle.visibility = View.VISIBLE
                    binding.trialClassDivider.visibility = View.VISIBLE
                    binding.courseCard.setBackgroundResource(co.jones.fkuzu.R.drawable.less_rounded_corners)
                }
            }
        }


    }

    fun setupClickListeners() {
        binding.trialClassButton.setOnClickListener { v ->
            onTrialClassClicked(v)
        }

        binding.viewDetailsButton.setOnClickListener { v ->
            onDetailsClicked(v)
        }

    }

    private fun onTrialClassClicked(view: View) {
        // The click source is recorded even when the fragment is no longer added; only the
        // trial-class state change is guarded.
        viewModel.setClickSource("@@TrialCourseLiveClass")
        if (isAdded) {
            viewModel.setTrialClassOpen(false)
        }
    }

    private fun onDetailsClicked(view: View) {
        // postValue delivers on a later main-thread pass, and a null details value is passed
        // through unchanged.
        viewModel.openCourseDetailsLiveData().postValue(viewModel.liveCourseDetails())
    }

    fun observeCourseDetails() {
        viewModel.liveSessionCourseDetailsLiveData().observe(viewLifecycleOwner) { liveSessionCourseDetails ->
            viewModel.updateLiveCourseDetails(liveSessionCourseDetails.data.course)
            binding.tvCourseName.text = viewModel.liveCourseDetails()?.details?.name
            binding.tvCourseDescription.text = viewModel.liveCourseDetails()?.details?.description

            // Any missing link in the safe-call chains gives null text or a null image load; the
            // course and resource images have a placeholder, while the duration and coupon icons
            // do not.
            Glide.with(this)
                .load(viewModel.liveCourseDetails()?.details?.imageUrl)
                .placeholder(co.jones.fkuzu.R.drawable.ic_default_placeholder_course)
                .into(binding.ivCourseImage)

            Glide.with(this).load(viewModel.liveCourseDetails()?.durationText?.iconUrl).into(binding.ivDurationIcon)
            binding.tvDurationHeading.text = viewModel.liveCourseDetails()?.durationText?.heading
            binding.tvDurationSubHeading.text = viewModel.liveCourseDetails()?.durationText?.subHeading

            Glide.with(this)
                .load(viewModel.liveCourseDetails()?.resourseDataText?.iconUrl)
                .placeholder(co.jones.fkuzu.R.drawable.ic_default_placeholder_course)
                .into(binding.ivResourceIcon)
            binding.tvResourceHeading.text = viewModel.liveCourseDetails()?.resourseDataText?.heading
            binding.tvResourceSubHeading.text = viewModel.liveCourseDetails()?.resourseDataText?.subHeading


            // The offer group is shown only when a coupon emblem is present.
            if(viewModel.liveCourseDetails()?.metaData?.couponEmblem!=null) {
                Glide.with(this).load(viewModel.liveCourseDetails()?.metaData?.couponEmblem?.iconUrl)
                    .into(binding.ivCouponIcon)
                binding.tvCouponText.text = viewModel.liveCourseDetails()?.metaData?.couponEmblem?.text
                ViewUtils.show(binding.offerGroup)
            } else {
                // With no coupon emblem, the whole offer group is hidden until one arrives.
                ViewUtils.hide(binding.offerGroup)
            }
        }
    }
}
