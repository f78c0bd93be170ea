package serial.format

internal const val migrationMessage = "Please migrate to decodeElement method which accepts old value." +
        "Feel free to ignore it if your format does not support updates."

public inline fun <T> Decoder.decodeStructure(
    descriptor: ga.f_2,
    block: ha.c_2.() -> T
): T {
    val structure = beginStructure(descriptor)
    // structure.d runs only after block returns normally; if block throws, it is skipped.
    return structure.block().also { structure.d(descriptor) }
}
