package co.classplus.app.data.model.common.deeplink

/** Where a tap leads: the address that utils.Navigator opens. */
class DeeplinkModel(
    val url: String? = null
)
