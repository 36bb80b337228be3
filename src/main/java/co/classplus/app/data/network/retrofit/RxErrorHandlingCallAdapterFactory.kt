/*
 * Wraps RxJava2CallAdapterFactory so that every adapted call fails with a RetrofitException. For
 * each return type the RxJava factory accepts, the adapter built here keeps that response type. It
 * then maps any error of the observable through RetrofitException.from, so HTTP errors carry the
 * server's message.
 */
package co.classplus.app.data.network.retrofit

import io.reactivex.Observable
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.reflect.Type

/** RxJava's call adapter whose observables fail with [RetrofitException], as the presenters expect. */
class RxErrorHandlingCallAdapterFactory : CallAdapter.Factory() {
    private val original = RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // If the RxJava factory returns null for a type, this returns null too, and Retrofit goes
        // on to its next factory.
        @Suppress("UNCHECKED_CAST")
        val wrapped = original.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return object : CallAdapter<Any, Any> {
            override fun responseType(): Type = wrapped.responseType()
            override fun adapt(call: Call<Any>): Any =
                (wrapped.adapt(call) as Observable<*>).onErrorResumeNext { e: Throwable -> Observable.error(RetrofitException.from(e)) }
        }
    }
}
