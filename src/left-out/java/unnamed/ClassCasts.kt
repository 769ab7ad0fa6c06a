package unnamed

/**
 * Casts [value] to this class's type, throwing [ClassCastException] when it is not an instance.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.checkedCast(value: Any?): T {
    if (!isInstance(value)) throw ClassCastException("Value cannot be cast to ${a()}")
    // This unchecked cast is only reached after isInstance has accepted value.
    return value as T
}
