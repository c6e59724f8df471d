/*
 * Exposes the news feed as an Observable and lazily hands out one shared implementation, built
 * from whichever context is passed first.
 */
package com.alsania.android.data

import android.content.Context
import io.reactivex.Observable

interface NewsFeedRepository {
    fun getFeed(): Observable<NewsFeed>

    companion object {
        private var instance: NewsFeedRepository? = null
        fun getRepository(context: Context): NewsFeedRepository {
            if (instance == null) {
                instance = NewsFeedRepositoryImpl(context)
            }
            return instance as NewsFeedRepository
        }
    }
}
