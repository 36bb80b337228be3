package k7

import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/** The API's common endpoints; each call carries the signed-in user's access token. */
interface ApiService {

    @GET("users/{userId}/batches")
    fun getUserBatches(@Header(TOKEN) token: String?, @Path("userId") userId: Int): Observable<DataResponse<ArrayList<BatchProgressModel>>>

    companion object {
        // Every endpoint in these APIs sends the token under this header.
        const val TOKEN = "x-access-token"
    }
}
