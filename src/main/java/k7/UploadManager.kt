/*
 * Keeps the signed-in user's state in private shared preferences and fronts every API interface
 * through a single Retrofit instance. Each property reads and writes preferences directly, so
 * nothing is cached in fields. Retrofit is built lazily from apiUrl on the first API call, and
 * each API interface is created lazily from it. Most forwarding methods take the token from the
 * caller, but the live-session methods read accessToken themselves. The count field tracks
 * attachment uploads that are subscribed and not yet finished.
 */
package k7

import android.content.Context
import co.classplus.app.data.model.studentprofile.Assignment.AssignmentModel
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.homework.AssignmentStudentDetailModel
import co.classplus.app.data.model.homework.AssignmentDetail
import co.classplus.app.data.model.antmedia.PollSyncOptionData
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.classplus.app.data.model.studentprofile.course.CourseModel
import co.classplus.app.data.model.payments.SendReminderModel
import co.classplus.app.data.model.studentprofile.payments.PaymentsResponseModel
import co.classplus.app.data.network.retrofit.RxErrorHandlingCallAdapterFactory
import co.jones.fkuzu.R
import com.google.gson.Gson
import hs.StatusType
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's data manager: the signed-in user kept in preferences, and every API call, each an
 * RxJava [Observable] that fails with a RetrofitException.
 */
@Singleton
class UploadManager @Inject constructor(private val context: Context) {

    /**
     * The single store behind every property below; apply() updates memory at once and writes to
     * disk in the background.
     */
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    /**
     * Used only to turn org settings into JSON and back.
     */
    private val gson = Gson()

    /** The API server's address: the `api_url` setting, else the app's default. */
    var apiUrl: String
        get() = prefs.getString(KEY_API_URL, null) ?: context.getString(R.string.api_base_url)
        set(value) = prefs.edit().putString(KEY_API_URL, value).apply()

    /**
     * Returns null until a token has been stored; isLoggedIn depends only on this.
     */
    var accessToken: String?
        get() = prefs.getString(KEY_ACCESS_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_ACCESS_TOKEN, value).apply()

    /**
     * Returns -1 until set; otherwise compared against the USER_TYPE_ constants in the companion.
     */
    var userType: Int
        get() = prefs.getInt(KEY_USER_TYPE, -1)
        set(value) = prefs.edit().putInt(KEY_USER_TYPE, value).apply()

    /**
     * Returns -1 until a user id has been stored.
     */
    var userId: Int
        get() = prefs.getInt(KEY_USER_ID, -1)
        set(value) = prefs.edit().putInt(KEY_USER_ID, value).apply()

    /**
     * Returns -1 until a tutor id has been stored.
     */
    var tutorId: Int
        get() = prefs.getInt(KEY_TUTOR_ID, -1)
        set(value) = prefs.edit().putInt(KEY_TUTOR_ID, value).apply()

    /**
     * Only checks that a token exists, not that the server still accepts it.
     */
    val isLoggedIn: Boolean
        get() = accessToken != null

    /**
     * Returns null when nothing is stored; otherwise parses the JSON written by setOrgSettings.
     */
    fun getOrgSettings(): OrgSettingsResponse? =
        prefs.getString(KEY_ORG_SETTINGS, null)?.let { gson.fromJson(it, OrgSettingsResponse::class.java) }

    /**
     * A null argument stores null under the key, so the getter then returns null.
     */
    fun setOrgSettings(settings: OrgSettingsResponse?) =
        prefs.edit().putString(KEY_ORG_SETTINGS, settings?.let { gson.toJson(it) }).apply()

    /**
     * apiUrl is read only once, on first use, so changing apiUrl later does not move this instance
     * to another server. Retrofit rejects a base URL that does not end in "/".
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(apiUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory())
            .build()
    }

    /**
     * Each API interface below is created once, on this shared Retrofit instance.
     */
    private val api by lazy { retrofit.create(ApiService::class.java) }

    fun getUserBatches(token: String?, userId: Int): Observable<DataResponse<ArrayList<BatchProgressModel>>> =
        api.getUserBatches(token, userId)

    // assignments
    private val assignmentsApi by lazy { retrofit.create(AssignmentsApi::class.java) }

    /**
     * The optional filters default to null and are handed to AssignmentsApi unchanged.
     */
    fun getAssignments(
        token: String?, userId: Int, listType: Int, batchIds: String? = null, courseIds: String? = null,
        fromDate: String? = null, toDate: String? = null, submissionStatus: String? = null
    ): Observable<DataResponse<ArrayList<AssignmentModel>>> =
        assignmentsApi.getAssignments(token, userId, listType, batchIds, courseIds, fromDate, toDate, submissionStatus)

    /**
     * Courses are fetched through the assignments interface, not a separate one.
     */
    fun getUserCourses(token: String?, userId: Int): Observable<DataResponse<ArrayList<CourseModel>>> =
        assignmentsApi.getUserCourses(token, userId)

    // homework2
    private val homeworkStudentApi by lazy { retrofit.create(HomeworkStudentApi::class.java) }

    /** How many uploads are running. */
    var count = 0
        /**
         * Only uploadAttachment changes the count, so callers can read it but not change it.
         */
        private set

    fun getAssignmentStudentDetail(token: String?, homeworkId: Int, studentId: Int): Observable<AssignmentStudentDetailModel> =
        homeworkStudentApi.getAssignmentStudentDetail(token, homeworkId, studentId)

    fun updateAssignmentStatus(token: String?, homeworkId: Int, studentId: Int, status: StatusType): Observable<BaseResponseModel> =
        homeworkStudentApi.updateAssignmentStatus(token, homeworkId, studentId, status)

    fun sendStudentReminder(token: String?, homeworkId: Int, studentId: Int): Observable<BaseResponseModel> =
        homeworkStudentApi.sendStudentReminder(token, homeworkId, studentId)

    // homework
    private val homeworkApi by lazy { retrofit.create(HomeworkApi::class.java) }

    /**
     * The return types of this group come from HomeworkApi as inferred.
     */
    fun getHomeworkSettings(token: String?, batchId: Int) = homeworkApi.getSettings(token, batchId)

    fun getHomeworkStudents(token: String?, batchCode: String?) = homeworkApi.getStudents(token, batchCode)

    fun getHomework(token: String?, id: Int) = homeworkApi.getHomework(token, id)

    fun createHomework(token: String?, batchId: String, homework: AssignmentDetail) = homeworkApi.createHomework(token, batchId, homework)

    fun updateHomework(token: String?, id: Int, homework: AssignmentDetail) = homeworkApi.updateHomework(token, id, homework)

    /** Uploads the file at [path] as a homework attachment. */
    fun uploadAttachment(token: String?, path: String) = File(path).let {
        // Sends a multipart part named "file", carrying the file's name, with no media type set.
        // The path is not checked here. The count goes up on each subscribe and back down in
        // doFinally, which runs on completion, error or dispose, so a cancelled upload is not left
        // counted.
        homeworkApi.uploadAttachment(token, MultipartBody.Part.createFormData("file", it.name, RequestBody.create(null, it)))
            .doOnSubscribe { count++ }.doFinally { count-- }
    }

    // fees

    private val feesApi by lazy { retrofit.create(FeesApi::class.java) }

    fun getPayments(token: String?, userId: Int, tabCategory: Int): Observable<PaymentsResponseModel> =
        feesApi.getPayments(token, userId, tabCategory)

    fun sendFeeReminder(token: String?, recordId: Int, instalmentId: Int, tutorId: Int?): Observable<SendReminderModel> =
        feesApi.sendFeeReminder(token, recordId, instalmentId, tutorId)

    fun payFullInstalment(token: String?, instalmentId: Int): Observable<BaseResponseModel> =
        feesApi.payFullInstalment(token, instalmentId)

    /**
     * Emits the raw response body; reading and saving it is left to the caller.
     */
    fun downloadFile(token: String?, url: String): Observable<ResponseBody> = feesApi.download(token, url)

    /**
     * Fixes type to "paid", passes search as the filter and sends no tutor id. Note that limit
     * goes before offset in FeesApi's order, unlike this method's parameters.
     */
    fun getPaidTransactions(token: String?, startDate: String?, endDate: String?, search: String?, batchIds: String?, offset: Int, limit: Int) =
        feesApi.getTransactions(token, "paid", search, limit, offset, startDate, endDate, null, batchIds)

    fun getPaidSummary(token: String?, startDate: String?, endDate: String?, search: String?, batchIds: String?) =
        feesApi.getPaidSummary(token, search, startDate, endDate, batchIds)

    fun getBatches(token: String?, batchId: String?, search: String?) = feesApi.getBatches(token, batchId, search)

    /**
     * Passes null batch ids; getUpcomingTransactions is the variant that forwards them.
     */
    fun getTransactions(token: String?, type: String, filter: String?, limit: Int, offset: Int, startDate: String?, endDate: String?, tutorId: Int?) =
        feesApi.getTransactions(token, type, filter, limit, offset, startDate, endDate, tutorId, null)

    /** The caretaker's: [tutorId]'s instalments in [batchIds]. */
    fun getUpcomingTransactions(
        token: String?, type: String, filter: String?, limit: Int, offset: Int, startDate: String?, endDate: String?, tutorId: Int?, batchIds: String?
    ) = feesApi.getTransactions(token, type, filter, limit, offset, startDate, endDate, tutorId, batchIds)

    /**
     * Passes null batch ids; getFilteredSummary forwards them for the caretaker.
     */
    fun getSummary(token: String?, filter: String?, startDate: String?, endDate: String?, tutorId: Int?) =
        feesApi.getUpcomingSummary(token, filter, startDate, endDate, tutorId, null)

    /** The caretaker's: the summary of [tutorId]'s instalments in [batchIds]. */
    fun getFilteredSummary(token: String?, filter: String?, startDate: String?, endDate: String?, tutorId: Int?, batchIds: String?) =
        feesApi.getUpcomingSummary(token, filter, startDate, endDate, tutorId, batchIds)

    // live
    private val liveApi by lazy { retrofit.create(LiveApi::class.java) }

    /**
     * The live methods send the stored accessToken, so they need a signed-in user rather than a
     * token argument.
     */
    fun getLiveSession(sessionId: Int) = liveApi.getLiveSession(accessToken, sessionId)

    fun getLivePurchasePopup(sessionId: Int) = liveApi.getLivePurchasePopup(accessToken, sessionId)

    fun getLivePoll(sessionId: Int) = liveApi.getLivePoll(accessToken, sessionId)

    /**
     * Wraps the option index in a one-entry map, for example selection 2 becomes {"selection": 2}.
     */
    fun answerLivePoll(sessionId: Int, pollId: Int, selection: Int) =
        liveApi.answerLivePoll(accessToken, sessionId, pollId, mapOf("selection" to selection))

    /**
     * The poll id in the path is taken from the result itself.
     */
    fun syncLivePollResult(sessionId: Int, result: PollSyncOptionData) =
        liveApi.syncLivePollResult(accessToken, sessionId, result.pollId, result)

    /**
     * The preference file name and its keys; renaming any of them loses values already stored
     * under the old name.
     */
    companion object {
        const val PREFS = "app_prefs"
        const val KEY_API_URL = "api_url"
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_USER_TYPE = "user_type"
        const val KEY_USER_ID = "user_id"
        const val KEY_TUTOR_ID = "tutor_id"
        const val KEY_ORG_SETTINGS = "org_settings"

        // The values userType is compared with; -1 means no type is stored.
        const val USER_TYPE_STUDENT = 1
        const val USER_TYPE_PARENT = 2
        const val USER_TYPE_TUTOR = 3
        const val USER_TYPE_CARETAKER = 4
    }
}
