package k7

import co.classplus.app.data.model.studentprofile.Assignment.AssignmentModel
import co.classplus.app.data.model.studentprofile.course.CourseModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/** The assignments tab's endpoints. Id lists go as comma-separated text; a null filter is left out. */
interface AssignmentsApi {

    /** A user's assignment list of [listType] (2 all, 3 submitted); [submissionStatus] holds test types (1 online, 2 offline). */
    @GET("users/{userId}/assignments")
    fun getAssignments(
        @Header(ApiService.TOKEN) token: String?,
        @Path("userId") userId: Int,
        @Query("listType") listType: Int,
        @Query("batchIds") batchIds: String?,
        @Query("courseIds") courseIds: String?,
        @Query("fromDate") fromDate: String?,
        @Query("toDate") toDate: String?,
        @Query("submissionStatus") submissionStatus: String?
    ): Observable<DataResponse<ArrayList<AssignmentModel>>>

    /**
     * The courses of [userId]. As in every call here, Retrofit leaves a null token header out.
     */
    @GET("users/{userId}/courses")
    fun getUserCourses(@Header(ApiService.TOKEN) token: String?, @Path("userId") userId: Int): Observable<DataResponse<ArrayList<CourseModel>>>
}
