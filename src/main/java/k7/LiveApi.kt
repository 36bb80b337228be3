/*
 * Declares the live session's HTTP endpoints as a Retrofit interface. Each call sends the token in
 * the header named by ApiService.TOKEN and the session id in the path, and emits a DataResponse
 * whose data is the payload. UploadManager builds this interface lazily and fills the token from
 * its stored access token.
 */
package k7

import co.classplus.app.data.model.antmedia.PollSyncOptionData
import co.classplus.app.data.model.antmedia.createSessionRM.LivePurchasePopupModel
import com.google.gson.JsonElement
import io.reactivex.Observable
import livesession.LivePollData
import livesession.LiveSession
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/** The live session's endpoints: the session with its course, its purchase popup, its poll, the user's answers. */
interface LiveApi {

    /**
     * The same session id also addresses the popup, the poll and the answer endpoints below.
     */
    @GET("live/sessions/{sessionId}")
    fun getLiveSession(@Header(ApiService.TOKEN) token: String?, @Path("sessionId") sessionId: Int): Observable<DataResponse<LiveSession>>

    @GET("live/sessions/{sessionId}/popup")
    fun getLivePurchasePopup(@Header(ApiService.TOKEN) token: String?, @Path("sessionId") sessionId: Int): Observable<DataResponse<LivePurchasePopupModel>>

    @GET("live/sessions/{sessionId}/poll")
    fun getLivePoll(@Header(ApiService.TOKEN) token: String?, @Path("sessionId") sessionId: Int): Observable<DataResponse<LivePollData>>

    /**
     * The body is sent as JSON. UploadManager fills it with a single entry, "selection" mapped to
     * the chosen option's index.
     */
    @POST("live/sessions/{sessionId}/polls/{pollId}/answers")
    fun answerLivePoll(@Header(ApiService.TOKEN) token: String?, @Path("sessionId") sessionId: Int, @Path("pollId") pollId: Int, @Body answer: Map<String, Int>): Observable<DataResponse<JsonElement>>

    /**
     * pollId is a String here, while answering takes an Int; UploadManager passes the result's own
     * pollId.
     */
    @POST("live/sessions/{sessionId}/polls/{pollId}/sync")
    fun syncLivePollResult(@Header(ApiService.TOKEN) token: String?, @Path("sessionId") sessionId: Int, @Path("pollId") pollId: String, @Body result: PollSyncOptionData): Observable<DataResponse<JsonElement>>
}
