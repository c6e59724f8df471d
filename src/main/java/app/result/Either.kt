/*
 * Holds a value of one of two types, Left or Right. Equality and hash go by the held value and its
 * side, so Left(1) equals Left(1) but not Right(1).
 */
package app.result

sealed class Either<out L, out R> {

    class Left<out L>(val value: L) : Either<L, Nothing>() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Left<*>) return false
            return value == other.value
        }

        override fun hashCode(): Int = value.hashCode()

        override fun toString(): String = "Left(a=${value})"
    }

    class Right<out R>(val value: R) : Either<Nothing, R>() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Right<*>) return false
            return value == other.value
        }

        override fun hashCode(): Int = value.hashCode()

        override fun toString(): String = "Right(b=${value})"

    }

    /**
     * Calls the function for the side that is held and returns its result as Any?, so callers must
     * cast it to use the type.
     */
    fun fold(fnL: (L) -> Any?, fnR: (R) -> Any?): Any? {
        return when (this) {
            is Left -> fnL(value)
            is Right -> fnR(value)
        }
    }
}
