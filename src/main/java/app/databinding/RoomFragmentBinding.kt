/*
 * Binds room_fragment's views by id and keeps the people list in step with the view model's search
 * results. Setting the view model marks everything dirty and asks for a rebind. The rebind
 * registers the results LiveData as observed field 0 and pushes its current list to the list's
 * adapter. Any later change to that LiveData marks the binding dirty again.
 */
package app.databinding

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.liveclass.people.ParticipantAdapter
import app.liveclass.viewmodel.RoomViewModel
import co.jones.fkuzu.R

/** Data binding of room_fragment: its views, and the view model's search results shown in the list. */
class RoomFragmentBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 1) {
    val btnLeave: View = root.findViewById(R.id.btnLeave)
    val tvParticipantHeader: TextView = root.findViewById(R.id.tvParticipantHeader)
    val llLivePersonTabs: LinearLayout = root.findViewById(R.id.llLivePersonTabs)
    val purchasedTab: View = root.findViewById(R.id.purchasedTab)
    val tvPurchasedTitle: TextView = root.findViewById(R.id.tvPurchasedTitle)
    val viewPurchased: View = root.findViewById(R.id.viewPurchased)
    val demoTab: View = root.findViewById(R.id.demoTab)
    val tvDemoTitle: TextView = root.findViewById(R.id.tvDemoTitle)
    val viewDemo: View = root.findViewById(R.id.viewDemo)
    val edtSearch: EditText = root.findViewById(R.id.edtSearch)
    val ivClearSearchText: View = root.findViewById(R.id.ivClearSearchText)
    val llNoSearchResult: View = root.findViewById(R.id.llNoSearchResult)
    val tvNoResultTxt: TextView = root.findViewById(R.id.tvNoResultTxt)
    val liveClassEmptyChatLayout: View = root.findViewById(R.id.liveClassEmptyChatLayout)
    val rvParticipants: RecyclerView = root.findViewById(R.id.rvParticipants)
    /**
     * True until the first rebind runs; hasPendingBindings reports it.
     */
    private var dirty = true

    init {
        setRootTag(root)
    }

    var viewModel: RoomViewModel? = null
        set(value) {
            field = value
            invalidateAll()
        }

    override fun executeBindings() {
        dirty = false
        // With no view model the registration is cleared and nothing is pushed. A null list value
        // also pushes nothing, and an adapter other than ParticipantAdapter is left alone.
        val results = viewModel?.searchResults
        updateLiveDataRegistration(0, results)
        results?.value?.let { (rvParticipants.adapter as? ParticipantAdapter)?.replaceParticipants(it) {} }
    }

    /**
     * Returning true tells the base class that the change needs a rebind.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        dirty = true
        return true
    }

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings() = dirty
}
