package co.classplus.app.data.model.studentprofile

/** A profile tab: the category its lists are loaded for and the filters it offers. */
data class Tab(
    var tabCategory: Int = 0,
    var filters: ArrayList<SubTabFilter>? = null
)
