package app.serialization

import ea.i_2
import ga.e_2
import ga.f_2
import serial.format.g_2

// Writes Long values as their decimal string and parses them back.
object LongAsStringSerializer : i_2<Long> {
    private val descriptor: f_2 = ga.i_2.a("kotlinx.serialization.LongAsStringSerializer", e_2.i_2.a)

    override fun a(): f_2 = descriptor

    /**
     * Example: -42 becomes "-42".
     */
    override fun c(encoder: g_2, value: Long) = encoder.H(value.toString())

    /**
     * Non-numeric or out-of-range text makes toLong throw NumberFormatException.
     */
    override fun d(decoder: ha.e_2): Long = decoder.o().toLong()
}
