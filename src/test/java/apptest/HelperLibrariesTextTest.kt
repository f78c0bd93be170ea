/*
 * Exercises the text, span, HTML, canvas, image decoder, serialization, file, PendingIntent flag,
 * coroutine and socket address extensions under Robolectric. Each test asserts concrete outputs:
 * span ranges and flags, canvas save counts, decoded sizes or token lists. The serialization tests
 * pair serializers with ParcelSerializer through roundTrip, and with the small Writer and Reader
 * classes. Writer and Reader record or replay a flat token list in which "{" and "}" mark
 * structure boundaries, so encoded output can be compared with a literal list.
 */
package apptest

import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.PendingIntent.FLAG_MUTABLE
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.graphics.*
import android.graphics.Bitmap.Config.ARGB_8888
import android.os.*
import android.text.Spanned
import android.text.style.*
import android.util.Size
import app.graphics.*
import app.serialization.*
import app.util2.*
import kotlinx.coroutines.*
import kotlinx.serialization.*
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.*
import kotlinx.serialization.modules.EmptySerializersModule
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers.setStaticField
import serial.format.decodeStructure
import serial.format.encodeStructure
import text.ext.*
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.Date

@OptIn(ExperimentalSerializationApi::class, ExperimentalUnsignedTypes::class)
@RunWith(RobolectricTestRunner::class)
class HelperLibrariesTextTest {
    @Test
    fun spanBuildersAndSpannableHelpers() {
        // "a" sits at 0, bold "bc" covers 1 to 3, and "d" at 3 to 4 carries both the red color and
        // the underline, so both of those spans start at 3.
        val s = buildSpanned { append("a"); bold { append("bc") }; foregroundColor(Color.RED) { underline { append("d") } } }
        val b = s.getSpans(0, 4, StyleSpan::class.java).single()
        assertEquals(listOf(Typeface.BOLD, 1, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE), listOf(b.style, s.getSpanStart(b), s.getSpanEnd(b), s.getSpanFlags(b)))
        assertEquals(listOf(3, 3), listOf(ForegroundColorSpan::class.java, UnderlineSpan::class.java).map { s.getSpanStart(s.getSpans(0, 4, it).single()) })

        val sp = "hello".toSpannable()
        // setSpanAt takes an exclusive end, so (1, 3) stays 1 to 3. setSpanInRange takes an
        // IntRange whose last index is inclusive, so 2..4 becomes end 5.
        val u = UnderlineSpan().also { sp.setSpanAt(1, 3, it) }
        assertEquals(1 to 3, sp.getSpanStart(u) to sp.getSpanEnd(u))
        val w = UnderlineSpan().also { sp.setSpanInRange(2..4, it) }
        assertEquals(2 to 5, sp.getSpanStart(w) to sp.getSpanEnd(w))
        // After removeAllSpans, no span of any type is left, checked by querying Any.
        sp.removeAllSpans()
        assertEquals(0, sp.getSpans(0, 5, Any::class.java).size)
    }

    @Test
    fun htmlParsingWritingAndEscaping() {
        val tags = mutableListOf<String>()
        // The handler sees unknown tags such as x, and records a tag only when it opens; &amp;
        // decodes to a plain &.
        val html = "<b>Hi</b> &amp; <x>bye</x>".fromHtml(tagHandler = { open, tag, _, _ -> if (open) tags += tag })
        assertEquals("Hi & bye", html.toString())
        assertTrue("x" in tags)
        // Writing back escapes the & again and keeps the bold tags.
        assertTrue(html.toHtml().contains("<b>Hi</b> &amp; bye"))
        assertEquals("blue &gt; red", "blue > red".htmlEncode())
        assertEquals(true to false, "0123".isDigitsOnly() to "12a".isDigitsOnly())
        // Leading and trailing whitespace, including the newline, is not counted, so " ab \n"
        // gives 2.
        assertEquals(2, " ab \n".trimmedLength())
    }

    @Test
    fun canvasAndImageDecoderHelpers() {
        val canvas = Canvas(Bitmap.createBitmap(10, 10, ARGB_8888))
        val depth = canvas.saveCount
        var inside = 0
        // withClip saves once and the block saves again, so the count inside is depth + 2;
        // afterwards it is back to depth, so the helper restores to its own save level even though
        // the inner save was never matched.
        canvas.withClip(0, 0, 5, 5) { save(); inside = saveCount }
        assertEquals(depth + 2 to depth, inside to canvas.saveCount)
        // When the block throws, the save count is still restored, as the next line checks.
        assertThrows(IllegalStateException::class.java) { canvas.withTranslation(2f) { save(); error("x") } }
        assertEquals(depth, canvas.saveCount)

        // An 8 × 6 PNG encoded in memory gives the decoder a real header to report.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 6, ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        var header: Size? = null
        // The header listener sees the source size of 8 × 6 before setTargetSize makes the decoded
        // bitmap 4 × 3.
        val bitmap = ImageDecoder.createSource(ByteBuffer.wrap(png.toByteArray())).decodeBitmap { decoder, info, _ ->
            header = info.size; decoder.setTargetSize(4, 3)
        }
        assertEquals(Size(8, 6) to Size(4, 3), header to Size(bitmap.width, bitmap.height))
    }

    /**
     * Writes into a fresh Parcel and rewinds to position 0 so decoding reads from the start; the
     * parcel is recycled only after decoding.
     */
    private fun <T> roundTrip(s: KSerializer<T>, value: T): T = Parcel.obtain().run {
        ParcelSerializer.encodeToParcel(s, this, value)
        setDataPosition(0)
        ParcelSerializer.decodeFromParcel(s, this).also { recycle() }
    }

    @Test
    fun parcelRoundTripsAndSerializerRules() {
        // Nests lists, pairs, a nullable Char, a Date, a Long written as a string and a UInt, so
        // all of them round-trip through one parcel.
        val s = tripleSerializer(listSerializer(pairSerializer(String.serializer, Char.serializer.nullable())),
            DateSerializer, pairSerializer(LongAsStringSerializer, UInt.serializer))
        val v = Triple(listOf("a" to 'x', "b" to null), Date(1234567), -42L to 7u)
        assertEquals(v, roundTrip(s, v))

        val nullable = String.serializer.nullable()
        // Calling nullable() on a serializer that is already nullable returns the same instance.
        assertSame(nullable, nullable.nullable())
        assertNull(roundTrip(nullable, null))

        val p = Parcel.obtain()
        // The Long is written as the string "-42", which reading it back as a plain string shows.
        // The next reads then fail: "4x" throws NumberFormatException, and a null string decoded
        // as a non-null String throws NullPointerException.
        ParcelSerializer.encodeToParcel(LongAsStringSerializer, p, -42L)
        p.writeString("4x"); p.writeString(null); p.setDataPosition(0)
        assertEquals("-42", p.readString())
        assertThrows(NumberFormatException::class.java) { ParcelSerializer.decodeFromParcel(LongAsStringSerializer, p) }
        assertThrows(NullPointerException::class.java) { ParcelSerializer.decodeFromParcel(String.serializer, p) }
        p.recycle()
    }

    // Nullable descriptor; writes null as "none".
    private object OrNone : KSerializer<String?> {
        /**
         * Because the descriptor is nullable, the nullable-value paths hand null straight to this
         * serializer, so "none" is written with no null mark, and no mark is read either.
         */
        override val descriptor = String.serializer.nullable().descriptor
        override fun serialize(encoder: Encoder, value: String?) = encoder.encodeString(value ?: "none")
        override fun deserialize(decoder: Decoder) = decoder.decodeString().takeIf { it != "none" }
    }

    /**
     * Records each primitive as one token, null as a bare null, and structures between "{" and
     * "}".
     */
    private class Writer : AbstractEncoder(), serial.format.Encoder {
        val out = mutableListOf<Any?>()
        override val serializersModule = EmptySerializersModule()
        override fun encodeValue(value: Any) { out += value }
        override fun encodeNull() { out += null }
        /**
         * Returns itself as the composite encoder, so element writes go to the same list.
         */
        override fun beginStructure(descriptor: SerialDescriptor) = also { out += "{" }
        override fun endStructure(descriptor: SerialDescriptor) { out += "}" }
        override fun encodeInline(descriptor: SerialDescriptor) = this
    }

    private class Reader(vararg tokens: Any?) : AbstractDecoder(), serial.format.Decoder {
        /**
         * Tokens are consumed from the front, in the order Writer produces them.
         */
        val rest = ArrayDeque(tokens.toList())
        override val serializersModule = EmptySerializersModule()
        override fun decodeValue(): Any = rest.removeFirst()!!
        /**
         * Consumes one Boolean token as the not-null mark: true means a value follows, false means
         * null.
         */
        override fun decodeNotNullMark() = rest.removeFirst() as Boolean
        /**
         * Returns DECODE_DONE, so any loop driven by decodeElementIndex stops at once; the test
         * reads elements by explicit index instead.
         */
        override fun decodeElementIndex(descriptor: SerialDescriptor) = CompositeDecoder.DECODE_DONE
        /**
         * The brace tokens are asserted on entry and exit, so a structure boundary that does not
         * match fails the test.
         */
        override fun beginStructure(descriptor: SerialDescriptor) = also { assertEquals("{", rest.removeFirst()) }
        override fun endStructure(descriptor: SerialDescriptor) { assertEquals("}", rest.removeFirst()) }
        override fun decodeInline(descriptor: SerialDescriptor) = this
    }

    @Test
    fun serialFormatStructuresAndNullMarks() {
        val d = pairSerializer(String.serializer, Int.serializer).descriptor
        val enc = Writer()
        // Element 1 goes down the nullable element path and appears as a bare null. The non-null 7
        // that follows is recorded with no mark token, because this encoder writes no not-null
        // mark.
        enc.encodeStructure(d) { encodeStringElement(d, 0, "a"); encodeNullableSerializableElement(d, 1, Int.serializer, null) }
        enc.encodeNullableSerializableValue(Int.serializer, 7)
        enc.encodeNullableSerializableValue(OrNone, null)
        enc.encodeSerializableValue(listSerializer(Int.serializer), listOf(1, 2))
        assertEquals(listOf("{", "a", null, "}", 7, "none", "{", 1, 2, "}"), enc.out)

        // Read in order: a structure holding "a", then true and 7 for a present Int, then false
        // for a null Int, then "none", which OrNone reads without a mark.
        val dec = Reader("{", "a", "}", true, 7, false, "none")
        assertEquals("a", dec.decodeStructure(d) { decodeStringElement(d, 0) })
        assertEquals(7, dec.decodeNullableSerializableValue(Int.serializer))
        assertNull(dec.decodeNullableSerializableValue(Int.serializer))
        assertNull(dec.decodeNullableSerializableValue(OrNone))
        assertTrue(dec.rest.isEmpty())
    }

    @Test
    fun directoryLastModifiedIsNewestBelowOrNull() {
        // An empty or missing directory gives null. A file nested one level down stamped 4 000 000
        // 000 000 ms then becomes the result, so subdirectories count.
        val dir = RuntimeEnvironment.getApplication().iniDir()
        assertNull(dir.directoryLastModified())
        dir.resolve("sub").mkdirs()
        dir.resolve("sub/b").apply { writeText("b"); setLastModified(4_000_000_000_000L) }
        assertEquals(4_000_000_000_000L, dir.directoryLastModified())
    }

    @Test
    fun immutableFlagDependsOnSdkAndMutability() {
        val (f, real) = FLAG_UPDATE_CURRENT to Build.VERSION.SDK_INT
        // SDK_INT is changed by reflection for each case. On the running SDK, a non-mutable
        // request adds FLAG_IMMUTABLE and a mutable one adds FLAG_MUTABLE. A mutable request at 30
        // and a non-mutable one at 23 both leave the flags as given.
        val flags = listOf(real to false, real to true, 30 to true, 23 to false).map { (sdk, mutable) ->
            setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
            applyImmutableFlag(f, mutable)
        }
        // Puts the real SDK_INT back so later tests in the same process see it.
        setStaticField(Build.VERSION::class.java, "SDK_INT", real)
        assertEquals(listOf(f or FLAG_IMMUTABLE, f or FLAG_MUTABLE, f, f), flags)
    }

    @Test
    fun cancelAndJoinScopeWaitsForCleanup() {
        val scope = CoroutineScope(Dispatchers.Default)
        var cleanedUp = false
        // UNDISPATCHED runs the body up to awaitCancellation before launch returns, so the job is
        // already suspended when cancellation begins.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try { awaitCancellation() }
            finally { withContext(NonCancellable) { delay(200) }; cleanedUp = true }
        }
        scope.cancelAndJoinScope()
        assertTrue(cleanedUp && scope.coroutineContext.job.isCancelled)
    }

    @Test
    fun resolveSocketAddressNeedsHostAndPort() {
        // Host and port are split at the colon; without a port the call throws
        // IllegalArgumentException.
        val a = resolveSocketAddress("127.0.0.1:8388")
        assertEquals("127.0.0.1" to 8388, a.address.hostAddress to a.port)
        assertThrows(IllegalArgumentException::class.java) { resolveSocketAddress("127.0.0.1") }
    }
}
