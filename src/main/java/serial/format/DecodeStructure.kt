package serial.format

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder

internal const val migrationMessage = "Please migrate to decodeElement method which accepts old value." +
        "Feel free to ignore it if your format does not support updates."

public inline fun <T> Decoder.decodeStructure(
    descriptor: SerialDescriptor,
    block: CompositeDecoder.() -> T
): T {
    val structure = beginStructure(descriptor)
    // endStructure runs only after block returns normally; if block throws, it is skipped.
    return structure.block().also { structure.endStructure(descriptor) }
}
