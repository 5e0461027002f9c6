/*
 * Holds a single picture URL string, with data-class equality and copy.
 */
package com.rentetia.tec.retrofit.response

data class UploadPhotoResponse(
    val pictureUrl: String
)
