/*
 * Wraps the outcome of an operation in one of three forms: Success with data, Error with an
 * optional throwable, status code and message, or Loading.
 */
package app.event

sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>() {
        override fun equals(other: Any?): Boolean {
            if (other is Success<*>) {
                // Equality compares only the wrapped data, so two Success values holding equal
                // data are equal.
                return (other as? Success<*>)?.let { it.data == data } ?: super.equals(other)
            }
            return false
        }

        /**
         * Null data hashes to 0, which stays consistent with equality on data alone.
         */
        override fun hashCode(): Int = data?.hashCode() ?: 0

        override fun toString(): String =
            "Success: $data"
    }
    data class Error<out T>(val throwable: Throwable? = null, val errorResponseCode: Int? = null, val message: String? = null) : Result<T>() {
        val exception: Throwable? get() = throwable
        val statusCode: Int? get() = errorResponseCode
        val detailMessage: String? get() = message

        /**
         * Recursively appends each cause, so a throwable with one cause yields "outer -> Caused by
         * inner". A missing localized message falls back to the message property.
         */
        private fun buildMessage(e: Throwable?): String? {
            val limitedMessage = e?.localizedMessage ?: message
            val cause = e?.cause
            return if (cause == null) {
                limitedMessage
            } else {
                "$limitedMessage -> Caused by ${buildMessage(cause)}"
            }
        }

        override fun toString(): String {
            // Without a status code the prefix is only "Error: ".
            val code = errorResponseCode?.let { "Error: errorResponseCode($it)" } ?: "Error: "
            return " $code ${buildMessage(throwable)}"
        }
    }
    class Loading<out T> : Result<T>() {
        override fun toString(): String = "Loading"
    }
}
