/*
 * Retrofit endpoints for one student's submission of a homework. Each call names the homework and
 * the student in its path and carries the access token header.
 */
package k7

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.homework.AssignmentStudentDetailModel
import hs.StatusType
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/** A student's submission of a homework: its detail, its status and a reminder to the student. */
interface HomeworkStudentApi {

    @GET("homeworks/{homeworkId}/students/{studentId}")
    fun getAssignmentStudentDetail(@Header(ApiService.TOKEN) token: String?, @Path("homeworkId") homeworkId: Int,
                                   @Path("studentId") studentId: Int): Observable<AssignmentStudentDetailModel>

    /**
     * Form-encoded, so the status travels as a status field in the request body rather than as
     * JSON.
     */
    @FormUrlEncoded
    @PUT("homeworks/{homeworkId}/students/{studentId}/status")
    fun updateAssignmentStatus(@Header(ApiService.TOKEN) token: String?, @Path("homeworkId") homeworkId: Int,
                               @Path("studentId") studentId: Int, @Field("status") status: StatusType): Observable<BaseResponseModel>

    /**
     * Sends no body; the path alone names whom to remind.
     */
    @POST("homeworks/{homeworkId}/students/{studentId}/remind")
    fun sendStudentReminder(@Header(ApiService.TOKEN) token: String?, @Path("homeworkId") homeworkId: Int,
                            @Path("studentId") studentId: Int): Observable<BaseResponseModel>
}
