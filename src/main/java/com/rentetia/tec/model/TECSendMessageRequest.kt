/*
 * Adds a multipart form field only for non-null values, returning the builder.
 */
package com.rentetia.tec.model

import okhttp3.MultipartBody

fun MultipartBody.Builder.addFormDataPartIfNotNull(name: String, param: String?): MultipartBody.Builder {
    param?.let{ addFormDataPart(name, it) }
    return this
}
