package co.classplus.app

import android.app.Application
import android.content.Context
import di.ActivityComponent
import di.AppModule
import di.DaggerActivityComponent

class ClassplusApplication : Application() {

    /** The injector the screens take through BaseFragment. */
    val component: ActivityComponent by lazy {
        // The component is built on first access, not at construction.
        DaggerActivityComponent.builder().appModule(AppModule(this)).build()
    }

    override fun onCreate() {
        super.onCreate()
        // C is set here. Reading it before Application.onCreate throws
        // UninitializedPropertyAccessException.
        C = this
    }

    companion object {
        /** The application context, for code that has no other. */
        lateinit var C: Context
    }
}
