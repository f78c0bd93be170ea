package serial.format

public interface Encoder {

    public fun encodeBoolean(value: Boolean)

    public fun encodeByte(value: Byte)

    public fun encodeShort(value: Short)

    public fun encodeChar(value: Char)

    public fun encodeInt(value: Int)

    public fun encodeLong(value: Long)

    public fun encodeFloat(value: Float)

    public fun encodeDouble(value: Double)

    public fun encodeString(value: String)

    public fun encodeEnum(enumDescriptor: ga.f_2, index: Int)

    @ea.f_2
    public fun encodeInline(inlineDescriptor: ga.f_2): Encoder

    @ea.f_2
    public fun encodeNotNullMark() {
    }

    @ea.f_2
    public fun encodeNull()

    public fun beginStructure(descriptor: ga.f_2): ha.d_2

    /**
     * collectionSize is ignored by default, so formats that need it must override this.
     */
    public fun beginCollection(
        descriptor: ga.f_2,
        collectionSize: Int
    ): ha.d_2 = beginStructure(descriptor)

    public fun <T> encodeSerializableValue(serializer: ea.v_2<T>, value: T) = serializer.c(this, value)

    @ea.f_2
    @Suppress("UNCHECKED_CAST")
    public fun <T : Any> encodeNullableSerializableValue(serializer: ea.v_2<T>, value: T?) {
        // When this check holds, the value goes to the serializer as it is, null included, and no
        // mark is written.
        if (serializer.a().c()) {
            encodeSerializableValue(serializer as ea.v_2<T?>, value)
            return
        }

        if (value == null) {
            encodeNull()
        } else {
            // The default encodeNotNullMark writes nothing, so formats that keep it emit only the
            // bare value.
            encodeNotNullMark()
            encodeSerializableValue(serializer, value)
        }
    }

    public val serializersModule: la.f_2
}
