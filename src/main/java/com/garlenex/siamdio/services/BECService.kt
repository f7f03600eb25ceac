/*
 * Retrofit call for the now-playing song. The given string is sent as the id query parameter, and
 * the result is delivered as an Observable.
 */
package com.garlenex.siamdio.services

import com.garlenex.siamdio.model.BECSongResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface BECService {

    @GET("?r=api/radionowplaying")
    fun searchMusic(@Query("id") q: String): Observable<BECSongResult>
}
