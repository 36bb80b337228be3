/*
 * Provides the context given at construction and, because the method is unscoped, a new
 * CompositeDisposable per request.
 */
package di

import android.content.Context
import dagger.Module
import dagger.Provides
import io.reactivex.disposables.CompositeDisposable

@Module
class AppModule(private val context: Context) {

    @Provides
    fun context(): Context = context

    @Provides
    fun compositeDisposable(): CompositeDisposable = CompositeDisposable()
}
