/*
 * Offers property and function forms of the kotlinx.serialization built-in serializers, so callers
 * can write Int.serializer without parentheses or call factories such as listSerializer by name.
 * Each entry delegates straight to the library's own factory, so the results behave exactly like
 * the built-ins. The collection and tuple factories take element serializers, which usually come
 * from the properties here. nullable widens any of them to accept null.
 */
package app.serialization

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.*
import kotlin.reflect.KClass

/**
 * Inside the getter, the call with parentheses resolves to the library function and not to this
 * property, so the getter does not call itself.
 */
val Boolean.Companion.serializer: KSerializer<Boolean> get() = Boolean.serializer()

val Byte.Companion.serializer: KSerializer<Byte> get() = Byte.serializer()

val Char.Companion.serializer: KSerializer<Char> get() = Char.serializer()

val Double.Companion.serializer: KSerializer<Double> get() = Double.serializer()

val Float.Companion.serializer: KSerializer<Float> get() = Float.serializer()

val Int.Companion.serializer: KSerializer<Int> get() = Int.serializer()

val Long.Companion.serializer: KSerializer<Long> get() = Long.serializer()

val Short.Companion.serializer: KSerializer<Short> get() = Short.serializer()

val String.Companion.serializer: KSerializer<String> get() = String.serializer()

/**
 * Arrays need their element class at runtime, so the reified T supplies the KClass; for example,
 * arraySerializer<String, String?>(String.serializer.nullable()) handles Array<String?>.
 */
@ExperimentalSerializationApi
inline fun <reified T: Any, E: T?> arraySerializer(elementSerializer: KSerializer<E>): KSerializer<Array<E>> =
    arraySerializerOf(T::class, elementSerializer)

@ExperimentalSerializationApi
fun <T: Any, E: T?> arraySerializerOf(kClass: KClass<T>, elementSerializer: KSerializer<E>): KSerializer<Array<E>> =
    ArraySerializer(kClass, elementSerializer)

fun booleanArraySerializer(): KSerializer<BooleanArray> = BooleanArraySerializer()

fun byteArraySerializer(): KSerializer<ByteArray> = ByteArraySerializer()

fun charArraySerializer(): KSerializer<CharArray> = CharArraySerializer()

fun doubleArraySerializer(): KSerializer<DoubleArray> = DoubleArraySerializer()

fun floatArraySerializer(): KSerializer<FloatArray> = FloatArraySerializer()

fun intArraySerializer(): KSerializer<IntArray> = IntArraySerializer()

/**
 * Composes with the properties above; for example, listSerializer(Int.serializer) handles
 * List<Int>.
 */
fun <T> listSerializer(elementSerializer: KSerializer<T>): KSerializer<List<T>> =
    ListSerializer(elementSerializer)

fun longArraySerializer(): KSerializer<LongArray> = LongArraySerializer()

fun <K, V> mapEntrySerializer(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>): KSerializer<Map.Entry<K, V>> =
    MapEntrySerializer(keySerializer, valueSerializer)

fun <K, V> mapSerializer(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>): KSerializer<Map<K, V>> =
    MapSerializer(keySerializer, valueSerializer)

fun <K, V> pairSerializer(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>): KSerializer<Pair<K, V>> =
    PairSerializer(keySerializer, valueSerializer)

fun <T> setSerializer(elementSerializer: KSerializer<T>): KSerializer<Set<T>> =
    SetSerializer(elementSerializer)

fun shortArraySerializer(): KSerializer<ShortArray> = ShortArraySerializer()

fun <A, B, C> tripleSerializer(
    aSerializer: KSerializer<A>,
    bSerializer: KSerializer<B>,
    cSerializer: KSerializer<C>
): KSerializer<Triple<A, B, C>> = TripleSerializer(aSerializer, bSerializer, cSerializer)

// Wraps the serializer so it accepts null, unless its descriptor already does.
@Suppress("UNCHECKED_CAST")
fun <T> KSerializer<T>.nullable(): KSerializer<T?> = descriptor.run {
    // A serializer whose descriptor is already nullable is returned as is, so it is never wrapped
    // twice. The library's nullable property needs a non-null type bound, hence the cast to
    // KSerializer<Any> before wrapping and back to KSerializer<T?> after.
    if (isNullable) this@nullable as KSerializer<T?> else (this@nullable as KSerializer<Any>).nullable as KSerializer<T?>
}

/**
 * The unsigned serializers carry both opt-in annotations, so code that uses them must opt in as
 * well.
 */
@ExperimentalSerializationApi
@ExperimentalUnsignedTypes
val UByte.Companion.serializer: KSerializer<UByte> get() = UByte.serializer()

@ExperimentalSerializationApi
@ExperimentalUnsignedTypes
val UInt.Companion.serializer: KSerializer<UInt> get() = UInt.serializer()

@ExperimentalSerializationApi
@ExperimentalUnsignedTypes
val ULong.Companion.serializer: KSerializer<ULong> get() = ULong.serializer()

@ExperimentalSerializationApi
@ExperimentalUnsignedTypes
val UShort.Companion.serializer: KSerializer<UShort> get() = UShort.serializer()

/**
 * Unit has no companion object, so this property extends the Unit value itself.
 */
val Unit.serializer: KSerializer<Unit> get() = Unit.serializer()
