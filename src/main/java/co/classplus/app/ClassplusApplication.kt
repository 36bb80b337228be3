package co.classplus.app

import android.app.Application
import android.content.Context

class ClassplusApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        C = this
    }

    companion object {
        /** The application context, for code that has no other. */
        lateinit var C: Context
    }
}
