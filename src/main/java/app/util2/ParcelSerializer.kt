/*
 * Converts kotlinx.serialization values to and from an Android Parcel in a compact positional
 * form. encodeToParcel and decodeFromParcel wrap the parcel in ParcelEncoder or ParcelDecoder and
 * hand it to the given serializer. Both classes act as their own composite coder, so nested
 * structures add no markers and fields are written and read back purely in declaration order.
 * Collections carry a leading int size, and nullable values carry a leading 0/1 byte, so a parcel
 * has to be decoded with the same serializer that encoded it.
 */
package app.util2

import android.os.Parcel
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.modules.SerializersModule

object ParcelSerializer {
  /**
   * Appends at the parcel's current data position and writes no field names or indices; for
   * example, a class holding 5 and "x" becomes just the int 5 followed by the string.
   */
  fun <T> encodeToParcel(
    serializer: SerializationStrategy<T>,
    parcel: Parcel,
    value: T
  ) = serializer.serialize(ParcelEncoder(parcel), value)

  /**
   * Reads from the parcel's current data position, so a parcel just written must be rewound before
   * decoding; a serializer with a different field order reads the bytes as the wrong fields or
   * throws.
   */
  fun <T> decodeFromParcel(
    deserializer: DeserializationStrategy<T>,
    parcel: Parcel
  ): T = deserializer.deserialize(ParcelDecoder(parcel))

  // Reads values sequentially in the order ParcelEncoder wrote them.
  class ParcelDecoder(val parcel: Parcel) : Decoder, CompositeDecoder {
    // This module is empty, so contextual lookups find no serializer; only the serializers passed
    // in are used.
    override val serializersModule: SerializersModule =
      SerializersModule {}

    // Returning this means nested objects and collections add no framing, and their elements
    // simply continue the flat read sequence.
    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder = this

    override fun endStructure(descriptor: SerialDescriptor) = Unit

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int = decodeInt()

    // Reads the int that ParcelEncoder.beginCollection wrote before the elements, and sequential
    // decoding then reads that many elements.
    override fun decodeCollectionSize(descriptor: SerialDescriptor): Int = decodeInt()

    // This makes generated serializers read elements in declaration order without calling
    // decodeElementIndex, which matches the positional layout.
    @ExperimentalSerializationApi
    override fun decodeSequentially(): Boolean = true

    // Consumes the 1 or 0 byte written by encodeNotNullMark or encodeNull; after a 0, decodeNull
    // returns null without reading anything more.
    @ExperimentalSerializationApi
    override fun decodeNotNullMark(): Boolean = decodeBoolean()

    @ExperimentalSerializationApi
    override fun decodeNull(): Nothing? = null

    // Any non-zero byte counts as true, matching the 1 or 0 written by encodeBoolean.
    override fun decodeBoolean(): Boolean = decodeByte().toInt() != 0

    override fun decodeBooleanElement(
      descriptor: SerialDescriptor,
      index: Int
    ): Boolean = decodeBoolean()

    override fun decodeByte(): Byte = parcel.readByte()

    override fun decodeByteElement(
      descriptor: SerialDescriptor,
      index: Int
    ): Byte = decodeByte()

    // Chars and shorts are stored as full ints and narrowed back here; for example, 'A' is stored
    // as 65.
    override fun decodeChar(): Char = decodeInt().toChar()

    override fun decodeCharElement(
      descriptor: SerialDescriptor,
      index: Int
    ): Char = decodeChar()

    override fun decodeShort(): Short = decodeInt().toShort()

    override fun decodeShortElement(
      descriptor: SerialDescriptor,
      index: Int
    ): Short = decodeShort()

    override fun decodeInt(): Int = parcel.readInt()

    override fun decodeIntElement(
      descriptor: SerialDescriptor,
      index: Int
    ): Int = decodeInt()

    override fun decodeFloat(): Float = parcel.readFloat()

    override fun decodeFloatElement(
      descriptor: SerialDescriptor,
      index: Int
    ): Float = decodeFloat()

    override fun decodeLong(): Long = parcel.readLong()

    override fun decodeLongElement(
      descriptor: SerialDescriptor,
      index: Int
    ): Long = decodeLong()

    override fun decodeDouble(): Double = parcel.readDouble()

    override fun decodeDoubleElement(
      descriptor: SerialDescriptor,
      index: Int
    ): Double = decodeDouble()

    // A nullable string is preceded by its not-null mark, so this reads only strings that
    // encodeString wrote; a null from readString throws here.
    override fun decodeString(): String = parcel.readString()!!

    override fun decodeStringElement(
      descriptor: SerialDescriptor,
      index: Int
    ): String = decodeString()

    // Enums are stored by ordinal index, so reordering an enum's constants changes what earlier
    // parcels decode to.
    override fun decodeEnum(enumDescriptor: SerialDescriptor): Int = decodeInt()

    // previousValue is ignored, so each element is decoded fresh and never merged into an existing
    // value.
    override fun <T> decodeSerializableElement(
      descriptor: SerialDescriptor,
      index: Int,
      deserializer: DeserializationStrategy<T>,
      previousValue: T?
    ): T = decodeSerializableValue(deserializer)

    @ExperimentalSerializationApi
    override fun <T : Any> decodeNullableSerializableElement(
      descriptor: SerialDescriptor,
      index: Int,
      deserializer: DeserializationStrategy<T?>,
      previousValue: T?
    ): T? = decodeNullableSerializableValue(deserializer)

    // Inline value classes have no wrapper, and their underlying value is read straight from this
    // decoder.
    @ExperimentalSerializationApi
    override fun decodeInline(inlineDescriptor: SerialDescriptor): Decoder = this

    @ExperimentalSerializationApi
    override fun decodeInlineElement(
      descriptor: SerialDescriptor,
      index: Int
    ): Decoder = this
  }

  /**
   * Writes values in call order with no framing, giving the layout that ParcelDecoder reads back.
   */
  class ParcelEncoder(val parcel: Parcel) : Encoder, CompositeEncoder {
    override val serializersModule: SerializersModule =
      SerializersModule {}

    override fun beginCollection(
      descriptor: SerialDescriptor,
      collectionSize: Int
    ): CompositeEncoder {
      // The size must come before the elements because decodeCollectionSize reads it first; a list
      // of three ints writes 3, then the three ints.
      encodeInt(collectionSize)

      return beginStructure(descriptor)
    }

    override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder = this

    override fun endStructure(descriptor: SerialDescriptor) = Unit

    /**
     * A non-null nullable value is prefixed by byte 1, while a null is written as a single byte 0
     * and nothing else.
     */
    @ExperimentalSerializationApi
    override fun encodeNotNullMark() = encodeByte(1)

    @ExperimentalSerializationApi
    override fun encodeNull() = encodeByte(0)

    override fun encodeBoolean(value: Boolean) = encodeByte(if (value) 1 else 0)

    override fun encodeBooleanElement(
      descriptor: SerialDescriptor,
      index: Int,
      value: Boolean
    ) = encodeBoolean(value)

    override fun encodeByte(value: Byte) = parcel.writeByte(value)

    override fun encodeByteElement(
      descriptor: SerialDescriptor,
      index: Int,
      value: Byte
    ) = encodeByte(value)

    override fun encodeChar(value: Char) = encodeInt(value.toInt())

    override fun encodeCharElement(
      descriptor: SerialDescriptor,
      index: Int,
      value: Char
    ) = encodeChar(value)

    override fun encodeShort(value: Short) = encodeInt(value.toInt())

    override fun encodeShortElement(
      descriptor: SerialDescriptor,
      index: Int,
      value: Short
    ) = encodeShort(value)

    override fun encodeInt(value: Int) = parcel.writeInt(value)

    override fun encodeIntElement(
      descriptor: SerialDescriptor,
      index: Int,
      value: Int
    ) = encodeInt(value)

    override fun encodeFloat(value: Float) = parcel.writeFloat(value)

    override fun encodeFloatElement(
      descriptor: SerialDescriptor,
      index: Int,
      value: Float
    ) = encodeFloat(value)

    override fun encodeLong(value: Long) = parcel.writeLong(value)

    override fun encodeLongElement(
      descriptor: SerialDescriptor,
      index: Int,
      value: Long
    ) = encodeLong(value)

    override fun encodeDouble(value: Double) = parcel.writeDouble(value)

    override fun encodeDoubleElement(
      descriptor: SerialDescriptor,
      index: Int,
      value: Double
    ) = encodeDouble(value)

    override fun encodeString(value: String) = parcel.writeString(value)

    override fun encodeStringElement(
      descriptor: SerialDescriptor,
      index: Int,
      value: String
    ) = encodeString(value)

    /**
     * Writes the ordinal index rather than the constant name.
     */
    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) = encodeInt(index)

    override fun <T> encodeSerializableElement(
      descriptor: SerialDescriptor,
      index: Int,
      serializer: SerializationStrategy<T>,
      value: T
    ) = encodeSerializableValue(serializer, value)

    @ExperimentalSerializationApi
    override fun <T : Any> encodeNullableSerializableElement(
      descriptor: SerialDescriptor,
      index: Int,
      serializer: SerializationStrategy<T>,
      value: T?
    ) = encodeNullableSerializableValue(serializer, value)

    @ExperimentalSerializationApi
    override fun encodeInline(inlineDescriptor: SerialDescriptor): Encoder = this

    @ExperimentalSerializationApi
    override fun encodeInlineElement(
      descriptor: SerialDescriptor,
      index: Int
    ): Encoder = this
  }
}
