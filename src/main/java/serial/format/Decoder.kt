/*
 * Restates the kotlinx Decoder contract for this format and leaves primitive, enum, inline, null
 * and structure reads to implementations. Only two members have default bodies.
 * decodeSerializableValue passes this decoder to the deserializer. decodeNullableSerializableValue
 * checks the descriptor's nullability and, for non-nullable descriptors, the not-null mark, before
 * it reads a value or returns null.
 */
package serial.format

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.modules.SerializersModule

public interface Decoder : kotlinx.serialization.encoding.Decoder {

    public override fun decodeByte(): Byte

    public override fun decodeShort(): Short

    public override fun decodeInt(): Int

    public override fun decodeLong(): Long

    public override fun decodeFloat(): Float

    public override fun decodeDouble(): Double

    public override fun decodeBoolean(): Boolean

    public override fun decodeChar(): Char

    public override fun decodeString(): String

    public override fun decodeEnum(enumDescriptor: SerialDescriptor): Int

    @ExperimentalSerializationApi
    public override fun decodeInline(inlineDescriptor: SerialDescriptor): Decoder

    @ExperimentalSerializationApi
    public override fun decodeNotNullMark(): Boolean

    @ExperimentalSerializationApi
    public override fun decodeNull(): Nothing?

    public override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder

    /**
     * The deserializer reads through this decoder's own methods, so an implementation's overrides
     * decide how the value is parsed.
     */
    public override fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T = deserializer.deserialize(this)

    @ExperimentalSerializationApi
    public override fun <T : Any> decodeNullableSerializableValue(deserializer: DeserializationStrategy<T?>): T? {
        // The mark is read only when deserializer.descriptor.isNullable is false; a false mark returns
        // decodeNull() and the deserializer is never called.
        return if (deserializer.descriptor.isNullable || decodeNotNullMark()) {
            // With a nullable descriptor the mark is skipped and the deserializer handles null
            // itself.
            decodeSerializableValue(deserializer)
        } else {
            decodeNull()
        }
    }

    public override val serializersModule: SerializersModule
}
