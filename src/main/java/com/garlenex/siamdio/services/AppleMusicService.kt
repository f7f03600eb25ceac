/*
 * Retrofit search endpoint that returns up to 20 music tracks for the fixed country code TH,
 * matched against the given term, as an RxJava Observable.
 */
package com.garlenex.siamdio.services

import com.garlenex.siamdio.model.AppleMusic
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface AppleMusicService {

    @GET("search?media=music&entity=musicTrack&country=TH&limit=20")
    fun searchMusic(@Query("term") q: String): Observable<AppleMusic>
}
