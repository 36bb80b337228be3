package co.classplus.app.ui.common.bottomSheet

/** An item to pick in a bottom sheet: its name, an optional image and its id. */
class MyBottomSheetDTO(
    val name: String,
    val imageUrl: String?,
    val id: Int
)
