/*
 * Base type for news results such as NewsFeedData.
 */
package app.event

sealed class NewsResult()
