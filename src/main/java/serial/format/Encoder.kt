/*
 * Restates the kotlinx Encoder contract and leaves primitives, enums, inline values, nulls and
 * structures to implementations. The defaults cover the rest. Collections open as plain structures
 * and serializable values go to their serializer. Nullable values are routed by the descriptor's
 * nullability before any null or not-null mark is written.
 */
package serial.format

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.modules.SerializersModule

public interface Encoder : kotlinx.serialization.encoding.Encoder {

    public override fun encodeBoolean(value: Boolean)

    public override fun encodeByte(value: Byte)

    public override fun encodeShort(value: Short)

    public override fun encodeChar(value: Char)

    public override fun encodeInt(value: Int)

    public override fun encodeLong(value: Long)

    public override fun encodeFloat(value: Float)

    public override fun encodeDouble(value: Double)

    public override fun encodeString(value: String)

    public override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int)

    @ExperimentalSerializationApi
    public override fun encodeInline(inlineDescriptor: SerialDescriptor): Encoder

    /**
     * The default writes nothing, so a format that needs a presence marker before non-null values
     * has to override this.
     */
    @ExperimentalSerializationApi
    public override fun encodeNotNullMark() {
    }

    @ExperimentalSerializationApi
    public override fun encodeNull()

    public override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder

    /**
     * collectionSize is dropped here, so a format that needs a length prefix must override this.
     */
    public override fun beginCollection(
        descriptor: SerialDescriptor,
        collectionSize: Int
    ): CompositeEncoder = beginStructure(descriptor)

    public override fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T) = serializer.serialize(this, value)

    @ExperimentalSerializationApi
    @Suppress("UNCHECKED_CAST")
    public override fun <T : Any> encodeNullableSerializableValue(serializer: SerializationStrategy<T>, value: T?) {
        // A nullable descriptor means the serializer handles null itself, so no mark is written
        // and value goes through as is, even when it is null.
        if (serializer.descriptor.isNullable) {
            encodeSerializableValue(serializer as SerializationStrategy<T?>, value)
            return
        }

        // For a non-nullable descriptor, null becomes encodeNull, and a present value is preceded
        // by the not-null mark.
        if (value == null) {
            encodeNull()
        } else {
            encodeNotNullMark()
            encodeSerializableValue(serializer, value)
        }
    }

    public override val serializersModule: SerializersModule
}
