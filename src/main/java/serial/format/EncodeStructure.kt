package serial.format

public inline fun Encoder.encodeStructure(descriptor: ga.f_2, block: ha.d_2.() -> Unit) {
    val composite = beginStructure(descriptor)
    composite.block()
    // Skipped if block throws, because there is no finally here.
    composite.d(descriptor)
}
