package co.classplus.app.data.model.base

/** An API answer that carries only an optional message. */
open class BaseResponseModel {
    /**
     * This is null when the server sends none. Subclasses add their own data fields.
     */
    var message: String? = null
}
