/*
 * Retrofit endpoints that fetch the now-playing song for three channels; each channel is a
 * numbered path, and all three return the same result type.
 */
package com.garlenex.siamdio.services

import com.garlenex.siamdio.model.AtimeSongResult
import io.reactivex.Observable
import retrofit2.http.GET

interface AtimeService {

    @GET("3/playing")
    fun chill(): Observable<AtimeSongResult>

    @GET("4/playing")
    fun efm(): Observable<AtimeSongResult>

    @GET("5/playing")
    fun green(): Observable<AtimeSongResult>
}
