package app.event

/**
 * The user's points: the current balance and the all-time total.
 */
data class PointsBalance(val current: Long, val allTime: Long)
