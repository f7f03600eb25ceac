/*
 * Single Retrofit call that fetches the current song info as an Observable.
 */
package com.garlenex.siamdio.services

import com.garlenex.siamdio.model.CoolismSongResult
import io.reactivex.Observable
import retrofit2.http.GET

interface CoolismService {

    @GET("index.php?r=api/getsonginfo")
    fun getNowPlaying(): Observable<CoolismSongResult>
}
