package app.serialization

import kotlinx.serialization.KSerializer as i_2
import kotlinx.serialization.descriptors.PrimitiveKind as e_2
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor as f_2
import kotlinx.serialization.encoding.Encoder as g_2

// Writes Long values as their decimal string and parses them back.
object LongAsStringSerializer : i_2<Long> {
    override val descriptor: f_2 = PrimitiveSerialDescriptor("kotlinx.serialization.LongAsStringSerializer", e_2.STRING)

    /**
     * Example: -42 becomes "-42".
     */
    override fun serialize(encoder: g_2, value: Long) = encoder.encodeString(value.toString())

    /**
     * Non-numeric or out-of-range text makes toLong throw NumberFormatException.
     */
    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): Long = decoder.decodeString().toLong()
}
