/*
 * Wraps settings_fragment as a ViewDataBinding whose views are found once in the constructor. It
 * tracks no observables and binds nothing, since every override either does nothing or returns
 * false. The switches, spinners and description texts are driven by whoever holds the binding, and
 * the view model is only stored.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import co.jones.fkuzu.R
import livesession.SettingsViewModel

/** Data binding of settings_fragment: the live session's settings rows. */
class SettingsFragmentBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    val ivClose: View = root.findViewById(R.id.ivClose)
    val tvChatDescription: TextView = root.findViewById(R.id.tvChatDescription)
    val switchRepliesChat: Switch = root.findViewById(R.id.switchRepliesChat)
    val tvPrivateChat: View = root.findViewById(R.id.tvPrivateChat)
    val tvPrivateChatDescription: TextView = root.findViewById(R.id.tvPrivateChatDescription)
    val switchPrivateChat: Switch = root.findViewById(R.id.switchPrivateChat)
    val viewBorder: View = root.findViewById(R.id.viewBorder)
    val groupRaiseHandRequest: View = root.findViewById(R.id.groupRaiseHandRequest)
    val tvHandRaiseRequest: View = root.findViewById(R.id.tvHandRaiseRequest)
    val switchHandRaiseRequest: Switch = root.findViewById(R.id.switchHandRaiseRequest)
    val switchHandRaiseSound: Switch = root.findViewById(R.id.switchHandRaiseSound)
    val tvNotificationSound: View = root.findViewById(R.id.tvNotificationSound)
    val tvNotificationSoundDescription: TextView = root.findViewById(R.id.tvNotificationSoundDescription)
    val switchNotificationSound: Switch = root.findViewById(R.id.switchNotificationSound)
    val viewBorder1: View = root.findViewById(R.id.viewBorder1)
    val ivVideoAudioArrow: ImageView = root.findViewById(R.id.ivVideoAudioArrow)
    val grpVideoAudio: View = root.findViewById(R.id.grpVideoAudio)
    val spinnerCamera: Spinner = root.findViewById(R.id.spinnerCamera)
    val spinnerMic: Spinner = root.findViewById(R.id.spinnerMic)
    /**
     * Set only through setViewModel. setVariable returns false for every id, so a generic variable
     * call leaves this null.
     */
    private var viewModel: SettingsViewModel? = null

    init {
        // Tags the root with this binding, so the data binding library can return it for that view
        // later.
        setRootTag(root)
    }

    fun setViewModel(viewModel: SettingsViewModel?) {
        this.viewModel = viewModel
    }

    /**
     * Empty, because no expression ties the view model to the views, so executePendingBindings
     * changes nothing.
     */
    override fun executeBindings() {}

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false
}
