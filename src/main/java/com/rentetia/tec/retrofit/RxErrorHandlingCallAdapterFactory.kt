/*
 * Wraps RxJava2CallAdapterFactory without changing its behaviour: get hands every return type
 * straight to the inner factory. create() is the only way to build one, since the constructor is
 * private.
 */
package com.rentetia.tec.retrofit

import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Call adapter for the Rx services. Adapting is left to RxJava2CallAdapterFactory, so a non-2xx
 * answer reaches the subscriber as retrofit2.HttpException, which is what the subscribers' error
 * handlers test for (`is HttpException` -> ApiError(response.errorBody())).
 */
class RxErrorHandlingCallAdapterFactory private constructor() : CallAdapter.Factory() {

    private val original: RxJava2CallAdapterFactory = RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Null here means the inner factory cannot adapt this type, and Retrofit then asks its
        // next registered factory.
        return original.get(returnType, annotations, retrofit)
    }

    companion object {
        fun create(): CallAdapter.Factory {
            return RxErrorHandlingCallAdapterFactory()
        }
    }
}
