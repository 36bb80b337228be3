package co.classplus.app.data.model.contact

/** A contact from the device's address book: a name and one mobile number. */
class ContactModel() {
    var name: String? = null
    var mobile: String? = null

    /**
     * This copies both fields, so changing the copy leaves other unchanged.
     */
    constructor(other: ContactModel) : this() {
        name = other.name
        mobile = other.mobile
    }
}
