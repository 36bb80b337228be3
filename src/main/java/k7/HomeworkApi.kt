package k7

import co.classplus.app.data.model.homework.AssignmentDetail
import co.classplus.app.data.model.notices.history.Attachment
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

/** The homework endpoints: a batch's homework settings and students, uploading an attachment, and creating and updating a homework. */
interface HomeworkApi {

    @GET("homework/batches/{batchId}/settings")
    fun getSettings(@Header(ApiService.TOKEN) token: String?, @Path("batchId") batchId: Int): Observable<DataResponse<HomeworkSettings>>

    /**
     * Keyed by the batch's code, not the id the settings take. The code comes from the settings
     * and may be null, and Retrofit rejects a null path value.
     */
    @GET("homework/batches/{batchCode}/students")
    fun getStudents(@Header(ApiService.TOKEN) token: String?, @Path("batchCode") batchCode: String?): Observable<DataResponse<ArrayList<BatchStudent>>>

    @GET("homework/{id}")
    fun getHomework(@Header(ApiService.TOKEN) token: String?, @Path("id") id: Int): Observable<DataResponse<AssignmentDetail>>

    /**
     * Here batchId goes as text; the settings call takes it as an Int.
     */
    @POST("homework/batches/{batchId}")
    fun createHomework(@Header(ApiService.TOKEN) token: String?, @Path("batchId") batchId: String, @Body homework: AssignmentDetail): Observable<DataResponse<AssignmentDetail>>

    /**
     * The id in the path picks the homework to update.
     */
    @PUT("homework/{id}")
    fun updateHomework(@Header(ApiService.TOKEN) token: String?, @Path("id") id: Int, @Body homework: AssignmentDetail): Observable<DataResponse<AssignmentDetail>>

    /** Uploads a file; the answer's url is where the server serves it. */
    @Multipart
    @POST("homework/attachments")
    fun uploadAttachment(@Header(ApiService.TOKEN) token: String?, @Part file: MultipartBody.Part): Observable<DataResponse<Attachment>>
}

/**
 * A batch's homework settings: whether homework has a start date, whether voice recording is on
 * (yes/no), whether the org sends SMS (yes/no), and the batch's code and student count.
 */
class HomeworkSettings(
    val batchCode: String? = null,
    val hasStartDate: Boolean = false,
    val recording: Int = 0,
    val isSmsEnabled: Int? = null,
    val totalStudents: Int = 0
)

/**
 * One student of a batch, as getStudents lists them.
 */
class BatchStudent(val studentId: Int, val name: String)
