package k7

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.payments.SendReminderModel
import co.classplus.app.data.model.studentprofile.payments.PaymentsResponseModel
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/** The fee endpoints: a user's payments, reminders, paying an instalment in full, receipts. */
interface FeesApi {

    @GET("users/{userId}/payments")
    fun getPayments(@Header(ApiService.TOKEN) token: String?, @Path("userId") userId: Int, @Query("tabCategory") tabCategory: Int): Observable<PaymentsResponseModel>

    /** [tutorId]: the tutor whose record it is, when not the caller's own. */
    @POST("fees/records/{recordId}/instalments/{instalmentId}/reminders")
    fun sendFeeReminder(@Header(ApiService.TOKEN) token: String?, @Path("recordId") recordId: Int, @Path("instalmentId") instalmentId: Int, @Query("tutorId") tutorId: Int?): Observable<SendReminderModel>

    @POST("fees/instalments/{instalmentId}/pay-full")
    fun payFullInstalment(@Header(ApiService.TOKEN) token: String?, @Path("instalmentId") instalmentId: Int): Observable<BaseResponseModel>

    /** A file on the API server, by its path or full URL. */
    @Streaming
    @GET
    fun download(@Header(ApiService.TOKEN) token: String?, @Url url: String): Observable<ResponseBody>
}
