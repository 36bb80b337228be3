/*
 * Maps a layout id to the binding class written for it, so data binding can build the right
 * binding for an inflated view.
 */
package androidx.databinding

import android.view.View
import app.databinding.RoomFragmentBinding
import co.jones.fkuzu.R
import databinding.SettingsFragmentBinding
import w7.ParticipantItemBinding

/** What DataBindingUtil asks for each inflated layout: the binding written for it, else null. */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? = when (layoutId) {
        R.layout.room_fragment -> RoomFragmentBinding(component, view)
        R.layout.item_liveclass_people_layout -> ParticipantItemBinding(component, view)
        R.layout.settings_fragment -> SettingsFragmentBinding(component, view)
        else -> null
    }

    /**
     * Multi-root layouts, layout ids looked up by tag and BR names are never resolved here: these
     * methods return null, 0 and null.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?) = 0

    override fun convertBrIdToString(id: Int): String? = null
}
