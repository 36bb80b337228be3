package stubserver

import android.content.ContentValues
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import co.classplus.app.ClassplusApplication
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import k7.OrgSettingsResponse
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * What the app finds around it on a phone, for the tests and the start command: the stub API
 * server, a signed-in seeded user (signing in is a service that isn't rebuilt), and the device's
 * contacts. API calls run at once on the calling thread; their answers come back through the main
 * looper, as on a phone, so a screen that shows its progress after asking sees the answer after it.
 */
object Host {

    /** Starts the stub server, points the app at it and signs in the seeded user [userKey]. */
    fun start(userKey: String = "tutor"): StubServer {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { AndroidSchedulers.from(Looper.getMainLooper()) }
        val server = StubServer().start()
        val uploadManager = (RuntimeEnvironment.getApplication() as ClassplusApplication).component.uploadManager()
        uploadManager.apiUrl = server.url
        val user = server.user(userKey)
        uploadManager.accessToken = user["token"].asString
        uploadManager.userType = user["type"].asInt
        uploadManager.userId = user["id"].asInt
        uploadManager.tutorId = user["tutorId"].asInt
        val settings = JsonObject().apply { add("data", server.db.getAsJsonObject("org").get("settings")) }
        uploadManager.setOrgSettings(server.gson.fromJson(settings, OrgSettingsResponse::class.java))
        Robolectric.setupContentProvider(StubContactsProvider::class.java, ContactsContract.AUTHORITY)
        JsonParser.parseString(File("stubs/contacts.json").readText()).asJsonArray.forEach {
            addContact(it.asJsonObject["name"].asString, it.asJsonObject["number"].asString)
        }
        return server
    }

    fun addContact(name: String, number: String) {
        RuntimeEnvironment.getApplication().contentResolver.insert(Phone.CONTENT_URI, ContentValues().apply {
            put(Phone.DISPLAY_NAME, name)
            put(Phone.NUMBER, number)
        })
    }
}
