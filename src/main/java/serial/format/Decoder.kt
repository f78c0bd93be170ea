package serial.format

public interface Decoder {

    public fun decodeByte(): Byte

    public fun decodeShort(): Short

    public fun decodeInt(): Int

    public fun decodeLong(): Long

    public fun decodeFloat(): Float

    public fun decodeDouble(): Double

    public fun decodeBoolean(): Boolean

    public fun decodeChar(): Char

    public fun decodeString(): String

    public fun decodeEnum(enumDescriptor: ga.f_2): Int

    @ea.f_2
    public fun decodeInline(inlineDescriptor: ga.f_2): Decoder

    @ea.f_2
    public fun decodeNotNullMark(): Boolean

    @ea.f_2
    public fun decodeNull(): Nothing?

    public fun beginStructure(descriptor: ga.f_2): ha.c_2

    public fun <T> decodeSerializableValue(deserializer: ea.d_2<T>): T = deserializer.d(this)

    @ea.f_2
    public fun <T : Any> decodeNullableSerializableValue(deserializer: ea.d_2<T?>): T? {
        // The mark is read only when deserializer.a().c() is false; a false mark returns
        // decodeNull() and the deserializer is never called.
        return if (deserializer.a().c() || decodeNotNullMark()) {
            decodeSerializableValue(deserializer)
        } else {
            decodeNull()
        }
    }

    public val serializersModule: la.f_2
}
