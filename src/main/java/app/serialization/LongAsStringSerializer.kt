/*
 * Lets a Long travel as JSON text, so a value such as 9007199254740993, beyond what double-based
 * number parsers hold exactly, keeps every digit.
 */
package app.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder

// Writes Long values as their decimal string and parses them back.
object LongAsStringSerializer : KSerializer<Long> {
    /**
     * Declared as a STRING primitive so formats encode the value as text rather than as a number.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlinx.serialization.LongAsStringSerializer", PrimitiveKind.STRING)

    /**
     * For example, 42L is written as "42".
     */
    override fun serialize(encoder: Encoder, value: Long) = encoder.encodeString(value.toString())

    /**
     * toLong throws NumberFormatException for text that is not an integer or lies outside the Long
     * range, such as "9223372036854775808".
     */
    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): Long = decoder.decodeString().toLong()
}
