package k7

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.batch.list.TotalBatchesModel
import co.classplus.app.data.model.payments.transactions.FeeTransactionModel
import co.classplus.app.data.model.payments.transactions.PaidSummaryModel
import co.classplus.app.data.model.payments.transactions.UpcomingSummaryModel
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

/**
 * The fee endpoints: a user's payments, reminders, paying an instalment in full, receipts, the paid
 * and upcoming instalments with their sums, and the batches the user sees.
 */
interface FeesApi {

    /**
     * Answers the response model directly, not wrapped in DataResponse. tabCategory picks the tab.
     */
    @GET("users/{userId}/payments")
    fun getPayments(@Header(ApiService.TOKEN) token: String?, @Path("userId") userId: Int, @Query("tabCategory") tabCategory: Int): Observable<PaymentsResponseModel>

    /** [tutorId]: the tutor whose record it is, when not the caller's own. */
    @POST("fees/records/{recordId}/instalments/{instalmentId}/reminders")
    fun sendFeeReminder(@Header(ApiService.TOKEN) token: String?, @Path("recordId") recordId: Int, @Path("instalmentId") instalmentId: Int, @Query("tutorId") tutorId: Int?): Observable<SendReminderModel>

    /**
     * The path names only the instalment, while reminders also take its record.
     */
    @POST("fees/instalments/{instalmentId}/pay-full")
    fun payFullInstalment(@Header(ApiService.TOKEN) token: String?, @Path("instalmentId") instalmentId: Int): Observable<BaseResponseModel>

    /** A file on the API server, by its path or full URL. */
    @Streaming
    @GET
    fun download(@Header(ApiService.TOKEN) token: String?, @Url url: String): Observable<ResponseBody>

    /**
     * The instalments of [type] ("paid" or "upcoming") that the user sees, a page from [offset]:
     * [search] in the course (or the student's name), dates from [startDate] to [endDate]
     * (yyyy-MM-dd), [tutorId]'s records, [batchIds] comma-separated.
     */
    @GET("fees/transactions")
    fun getTransactions(
        @Header(ApiService.TOKEN) token: String?, @Query("type") type: String, @Query("search") search: String?,
        @Query("limit") limit: Int, @Query("offset") offset: Int, @Query("startDate") startDate: String?,
        @Query("endDate") endDate: String?, @Query("tutorId") tutorId: Int?, @Query("batchIds") batchIds: String?
    ): Observable<FeeTransactionModel>

    /** The sums of the paid instalments [getTransactions] selects with the same filters. */
    @GET("fees/transactions/paid-summary")
    fun getPaidSummary(
        @Header(ApiService.TOKEN) token: String?, @Query("search") search: String?, @Query("startDate") startDate: String?,
        @Query("endDate") endDate: String?, @Query("batchIds") batchIds: String?
    ): Observable<PaidSummaryModel>

    /** The sum and count of the upcoming instalments [getTransactions] selects with the same filters. */
    @GET("fees/transactions/upcoming-summary")
    fun getUpcomingSummary(
        @Header(ApiService.TOKEN) token: String?, @Query("search") search: String?, @Query("startDate") startDate: String?,
        @Query("endDate") endDate: String?, @Query("tutorId") tutorId: Int?, @Query("batchIds") batchIds: String?
    ): Observable<UpcomingSummaryModel>

    /** The batches the user sees: only [batchId] when given, names holding [search]. */
    @GET("batches")
    fun getBatches(@Header(ApiService.TOKEN) token: String?, @Query("batchId") batchId: String?, @Query("search") search: String?): Observable<TotalBatchesModel>
}
