/*
 * A hand-written data binding for a participant row. Setting name or participantImage marks the
 * binding dirty and requests a rebind. executeBindings then writes the name and loads the picture.
 * The other views are exposed for callers to drive directly; no fields are observed and no binding
 * variables are accepted.
 */
package w7

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import co.jones.fkuzu.R
import utils.ImageUtils

/** Data binding of item_liveclass_people_layout: a participant's row, its name and picture bound. */
class ParticipantItemBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    val llRoot: View = root.findViewById(R.id.llRoot)
    val ivParticipantPic: ImageView = root.findViewById(R.id.ivParticipantPic)
    val tvParticipantInitials: TextView = root.findViewById(R.id.tvParticipantInitials)
    val ivStudentsActivitySymbol: ImageView = root.findViewById(R.id.ivStudentsActivitySymbol)
    /**
     * Private, so the name reaches it only through the name property.
     */
    private val tvParticipantName: TextView = root.findViewById(R.id.tvParticipantName)
    val tvAdminLabel: View = root.findViewById(R.id.tvAdminLabel)
    val ivBlockedStatus: View = root.findViewById(R.id.ivBlockedStatus)
    val ivHandRaiseReject: ImageView = root.findViewById(R.id.ivHandRaiseReject)
    val ivHandRaiseAcceptReject: ImageView = root.findViewById(R.id.ivHandRaiseAcceptReject)
    val ivMenuOptions: View = root.findViewById(R.id.ivMenuOptions)
    /**
     * Starts true, so the first pass binds; hasPendingBindings reports it.
     */
    private var dirty = true

    init {
        // Tags the root view with this binding, so the data binding library can find the binding
        // from the view.
        setRootTag(root)
    }

    var name: String? = null
        set(value) {
            field = value
            // Each setter forces a full rebind, which is scheduled rather than run at once.
            invalidateAll()
        }

    var participantImage: String? = null
        set(value) {
            field = value
            invalidateAll()
        }

    override fun executeBindings() {
        dirty = false
        tvParticipantName.text = name
        // A null or empty image skips loading and leaves the picture view untouched.
        if (!participantImage.isNullOrEmpty()) {
            // The default user icon shows while the image loads and when loading fails.
            ImageUtils.loadImage(ivParticipantPic, participantImage, ContextCompat.getDrawable(root.context, R.drawable.ic_user_default_icon))
        }
    }

    /**
     * No observable fields are registered, so no change ever triggers a rebind here.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    /**
     * Rejects every variable id; values come in through the properties above.
     */
    override fun setVariable(variableId: Int, value: Any?) = false

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings() = dirty
}
