package utils

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import javax.inject.Inject

/** Checks mobile numbers against the organisation's country. */
class NumberUtils @Inject constructor() {
    private val phoneNumbers = PhoneNumberUtil.getInstance()

    /**
     * Whether [mobile] is a valid mobile number of the country with dialling code [countryCode]
     * ("91" or "+91") and ISO code [countryISO], and the number in its national form.
     */
    fun validateMobile(mobile: String, countryCode: String?, countryISO: String?): Pair<Boolean, String> {
        try {
            // The region lets numbers without a "+" be read as national ones.
            val number = phoneNumbers.parse(mobile, countryISO?.uppercase())
            val type = phoneNumbers.getNumberType(number)
            // Valid only when the dialling code matches, the number suits the region, and the
            // number can be a mobile.
            val valid = number.countryCode.toString() == countryCode?.removePrefix("+") &&
                phoneNumbers.isValidNumberForRegion(number, countryISO?.uppercase()) &&
                (type == PhoneNumberUtil.PhoneNumberType.MOBILE || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE)
            // "+91 98765 43210" comes back as "9876543210".
            return Pair(valid, if (valid) phoneNumbers.getNationalSignificantNumber(number) else mobile)
        } catch (e: NumberParseException) {
            // Unparseable text counts as invalid and is returned as given.
            return Pair(false, mobile)
        }
    }
}
