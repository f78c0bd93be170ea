/*
 * Lets kotlinx.serialization store java.util.Date values as a single long primitive, so any format
 * that supports longs can hold Date fields.
 */
package app.util2

import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Serializes a Date as its epoch milliseconds.
object DateSerializer : KSerializer<Date> {
  override val descriptor: SerialDescriptor
    get() = PrimitiveSerialDescriptor("Date", PrimitiveKind.LONG)

  override fun serialize(
    encoder: Encoder,
    value: Date
  ) = encoder.encodeLong(value.time)

  /**
   * Round-trips exactly because Date keeps only millisecond precision; for example, 1000L decodes
   * to one second after the epoch.
   */
  override fun deserialize(decoder: Decoder): Date = Date(decoder.decodeLong())
}
