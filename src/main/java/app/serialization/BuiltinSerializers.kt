package app.serialization

import ea.f_2
import ea.i_2
import ia.b2_2
import ia.c1_2
import ia.d2_2
import ia.e1_2
import ia.e2_2
import ia.f2_2
import ia.g2_2
import ia.h2_2
import ia.h_2
import ia.i0_2
import ia.j0_2
import ia.k_2
import ia.l_2
import ia.o0_2
import ia.o_2
import ia.p_2
import ia.q0_2
import ia.r1_2
import ia.s_2
import ia.t_2
import ia.u0_2
import ia.v0_2
import ia.w0_2
import ia.w1_2
import ia.x1_2
import ia.y1_2
import ia.y_2
import ia.z_2
import kotlin.reflect.KClass

/**
 * Written in full because the simple name i_2 here means the imported ea.i_2.
 */
val Boolean.Companion.serializer: i_2<Boolean> get() = ia.i_2.a

val Byte.Companion.serializer: i_2<Byte> get() = l_2.a

val Char.Companion.serializer: i_2<Char> get() = p_2.a

val Double.Companion.serializer: i_2<Double> get() = t_2.a

val Float.Companion.serializer: i_2<Float> get() = z_2.a

val Int.Companion.serializer: i_2<Int> get() = j0_2.a

val Long.Companion.serializer: i_2<Long> get() = v0_2.a

val Short.Companion.serializer: i_2<Short> get() = x1_2.a

val String.Companion.serializer: i_2<String> get() = y1_2.a

/**
 * The reified T supplies the KClass at the call site; E: T? lets the elements be null.
 */
@f_2
inline fun <reified T: Any, E: T?> arraySerializer(elementSerializer: i_2<E>): i_2<Array<E>> =
    arraySerializerOf(T::class, elementSerializer)

/**
 * Takes the element class explicitly, for callers without a reified type.
 */
@f_2
fun <T: Any, E: T?> arraySerializerOf(kClass: KClass<T>, elementSerializer: i_2<E>): i_2<Array<E>> =
    r1_2(kClass, elementSerializer)

fun booleanArraySerializer(): i_2<BooleanArray> = h_2.c

fun byteArraySerializer(): i_2<ByteArray> = k_2.c

fun charArraySerializer(): i_2<CharArray> = o_2.c

fun doubleArraySerializer(): i_2<DoubleArray> = s_2.c

fun floatArraySerializer(): i_2<FloatArray> = y_2.c

fun intArraySerializer(): i_2<IntArray> = i0_2.c

/**
 * ia.f_2 is written in full since f_2 alone is the imported ea.f_2.
 */
fun <T> listSerializer(elementSerializer: i_2<T>): i_2<List<T>> =
    ia.f_2(elementSerializer)

fun longArraySerializer(): i_2<LongArray> = u0_2.c

fun <K, V> mapEntrySerializer(keySerializer: i_2<K>, valueSerializer: i_2<V>): i_2<Map.Entry<K, V>> =
    w0_2(keySerializer, valueSerializer)

fun <K, V> mapSerializer(keySerializer: i_2<K>, valueSerializer: i_2<V>): i_2<Map<K, V>> =
    o0_2(keySerializer, valueSerializer)

fun <K, V> pairSerializer(keySerializer: i_2<K>, valueSerializer: i_2<V>): i_2<Pair<K, V>> =
    e1_2(keySerializer, valueSerializer)

fun <T> setSerializer(elementSerializer: i_2<T>): i_2<Set<T>> =
    q0_2(elementSerializer)

fun shortArraySerializer(): i_2<ShortArray> = w1_2.c

fun <A, B, C> tripleSerializer(
    aSerializer: i_2<A>,
    bSerializer: i_2<B>,
    cSerializer: i_2<C>
): i_2<Triple<A, B, C>> = b2_2(aSerializer, bSerializer, cSerializer)

// Wraps the serializer so it accepts null, unless its descriptor already does.
@Suppress("UNCHECKED_CAST")
fun <T> i_2<T>.nullable(): i_2<T?> = a().run {
    if (c()) this@nullable as i_2<T?> else c1_2(this@nullable)
}

/**
 * ExperimentalUnsignedTypes makes callers of these opt in as well, or get a warning.
 */
@f_2
@ExperimentalUnsignedTypes
val UByte.Companion.serializer: i_2<UByte> get() = d2_2.a

@f_2
@ExperimentalUnsignedTypes
val UInt.Companion.serializer: i_2<UInt> get() = e2_2.a

@f_2
@ExperimentalUnsignedTypes
val ULong.Companion.serializer: i_2<ULong> get() = f2_2.a

@f_2
@ExperimentalUnsignedTypes
val UShort.Companion.serializer: i_2<UShort> get() = g2_2.a

/**
 * Unit is an object without a companion, so this extends Unit itself: use Unit.serializer.
 */
val Unit.serializer: i_2<Unit> get() = h2_2.b
