package app.serialization

import kotlinx.serialization.ExperimentalSerializationApi as f_2
import kotlinx.serialization.KSerializer as i_2
import kotlinx.serialization.builtins.*
import kotlin.reflect.KClass

val Boolean.Companion.serializer: i_2<Boolean> get() = Boolean.serializer()

val Byte.Companion.serializer: i_2<Byte> get() = Byte.serializer()

val Char.Companion.serializer: i_2<Char> get() = Char.serializer()

val Double.Companion.serializer: i_2<Double> get() = Double.serializer()

val Float.Companion.serializer: i_2<Float> get() = Float.serializer()

val Int.Companion.serializer: i_2<Int> get() = Int.serializer()

val Long.Companion.serializer: i_2<Long> get() = Long.serializer()

val Short.Companion.serializer: i_2<Short> get() = Short.serializer()

val String.Companion.serializer: i_2<String> get() = String.serializer()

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
    ArraySerializer(kClass, elementSerializer)

fun booleanArraySerializer(): i_2<BooleanArray> = BooleanArraySerializer()

fun byteArraySerializer(): i_2<ByteArray> = ByteArraySerializer()

fun charArraySerializer(): i_2<CharArray> = CharArraySerializer()

fun doubleArraySerializer(): i_2<DoubleArray> = DoubleArraySerializer()

fun floatArraySerializer(): i_2<FloatArray> = FloatArraySerializer()

fun intArraySerializer(): i_2<IntArray> = IntArraySerializer()

fun <T> listSerializer(elementSerializer: i_2<T>): i_2<List<T>> =
    ListSerializer(elementSerializer)

fun longArraySerializer(): i_2<LongArray> = LongArraySerializer()

fun <K, V> mapEntrySerializer(keySerializer: i_2<K>, valueSerializer: i_2<V>): i_2<Map.Entry<K, V>> =
    MapEntrySerializer(keySerializer, valueSerializer)

fun <K, V> mapSerializer(keySerializer: i_2<K>, valueSerializer: i_2<V>): i_2<Map<K, V>> =
    MapSerializer(keySerializer, valueSerializer)

fun <K, V> pairSerializer(keySerializer: i_2<K>, valueSerializer: i_2<V>): i_2<Pair<K, V>> =
    PairSerializer(keySerializer, valueSerializer)

fun <T> setSerializer(elementSerializer: i_2<T>): i_2<Set<T>> =
    SetSerializer(elementSerializer)

fun shortArraySerializer(): i_2<ShortArray> = ShortArraySerializer()

fun <A, B, C> tripleSerializer(
    aSerializer: i_2<A>,
    bSerializer: i_2<B>,
    cSerializer: i_2<C>
): i_2<Triple<A, B, C>> = TripleSerializer(aSerializer, bSerializer, cSerializer)

// Wraps the serializer so it accepts null, unless its descriptor already does.
@Suppress("UNCHECKED_CAST")
fun <T> i_2<T>.nullable(): i_2<T?> = descriptor.run {
    if (isNullable) this@nullable as i_2<T?> else (this@nullable as i_2<Any>).nullable as i_2<T?>
}

/**
 * ExperimentalUnsignedTypes makes callers of these opt in as well, or get a warning.
 */
@f_2
@ExperimentalUnsignedTypes
val UByte.Companion.serializer: i_2<UByte> get() = UByte.serializer()

@f_2
@ExperimentalUnsignedTypes
val UInt.Companion.serializer: i_2<UInt> get() = UInt.serializer()

@f_2
@ExperimentalUnsignedTypes
val ULong.Companion.serializer: i_2<ULong> get() = ULong.serializer()

@f_2
@ExperimentalUnsignedTypes
val UShort.Companion.serializer: i_2<UShort> get() = UShort.serializer()

/**
 * Unit is an object without a companion, so this extends Unit itself: use Unit.serializer.
 */
val Unit.serializer: i_2<Unit> get() = Unit.serializer()
