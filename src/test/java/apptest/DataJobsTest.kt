/*
 * Checks how the device id is chosen and stored, which paths the uuid content provider serves, and
 * the analytics SDK's session gate and event checks, under Robolectric. The id is written to a
 * file in filesDir, a copy in the public Downloads folder, and a provider row; the tests change
 * ANDROID_ID or the file and read each place back after getOrCreateUuid. The analytics tests first
 * clear the SDK's started flag so events can be checked before and after a session starts.
 */
package apptest

import analytics.AnalyticsEvent
import analytics.FlurryAgent
import analytics.EventParams
import analytics.EventResult
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import com.dorvetor.unblock.video.AppEx
import com.flurry.sdk.a_2
import device.util.DeviceIdStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class DataJobsTest {
    private val app = RuntimeEnvironment.getApplication() as AppEx
    private val uuidUri = Uri.parse("content://com.dorvetor.unblock.video.provider/uuid")
    private val idFile = ".dorvetor_light_uuid"

    /**
     * Robolectric's Settings.Secure accepts writes, so tests can choose the ANDROID_ID value.
     */
    private fun setAndroidId(id: String) =
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)

    /**
     * Reads every uuid row in cursor order; use closes the cursor even when an assertion fails.
     */
    private fun providerIds(): List<String> =
        app.contentResolver.query(uuidUri, null, null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow("uuid")) else null }.toList()
        }

    @Test
    fun deviceIdIsAndroidIdFirstThenStoredIdWins() {
        // With nothing stored, the first call takes ANDROID_ID and writes it to all three places.
        setAndroidId("id-1")
        assertEquals("id-1", DeviceIdStore.getOrCreateUuid(app))
        assertEquals("id-1", app.filesDir.resolve(idFile).readText())
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        assertEquals("id-1", File(downloads, idFile).readText())
        assertEquals(listOf("id-1"), providerIds())

        // A stored id outlives a changed ANDROID_ID.
        setAndroidId("id-2")
        assertEquals("id-1", DeviceIdStore.getOrCreateUuid(app))
        // Editing the filesDir file changes the id, and the provider row follows it.
        app.filesDir.resolve(idFile).writeText("id-3")
        assertEquals("id-3", DeviceIdStore.getOrCreateUuid(app))
        assertEquals(listOf("id-3"), providerIds())

        // An empty stored file counts as absent: ANDROID_ID again, updating the provider's row.
        app.filesDir.resolve(idFile).writeText("")
        assertEquals("id-2", DeviceIdStore.getOrCreateUuid(app))
        assertEquals("id-2", app.filesDir.resolve(idFile).readText())
        assertEquals(listOf("id-2"), providerIds())
    }

    @Test
    fun shareProviderServesOnlyTheUuidTable() {
        val resolver = app.contentResolver
        // The first insert gets row 1; an update with no selection changes that row and counts 1.
        val inserted = resolver.insert(uuidUri, ContentValues().apply { put("uuid", "u1") })
        assertEquals("content://com.dorvetor.unblock.video.provider/uuid/1", inserted.toString())
        assertEquals(1, resolver.update(uuidUri, ContentValues().apply { put("uuid", "u2") }, null, null))
        assertEquals(listOf("u2"), providerIds())

        // Any other path is refused: query and insert give null, update gives 0, and the uuid row
        // is untouched.
        val other = Uri.parse("content://com.dorvetor.unblock.video.provider/other")
        assertNull(resolver.query(other, null, null, null, null))
        assertNull(resolver.insert(other, ContentValues().apply { put("uuid", "u3") }))
        assertEquals(0, resolver.update(other, ContentValues().apply { put("uuid", "u3") }, null, null))
        assertEquals(listOf("u2"), providerIds())
    }

    @Test
    fun eventsAreRecordedOnlyAfterTheSessionStarts() {
        // AppEx.onCreate has already started the session; clear the SDK's initialised flag
        // (public, no reset call) to stand where the app is before its start call. Kotlin reads
        // a_2.k as the nested task class of that name, hence the field by reflection.
        (a_2::class.java.getField("k").get(null) as AtomicBoolean).set(false)
        // Before a session starts, events fail; an empty key makes start throw and leaves the SDK
        // unstarted.
        assertEquals(EventResult.kFlurryEventFailed, FlurryAgent.logSimpleEvent("open"))
        assertThrows(IllegalArgumentException::class.java) { FlurryAgent.SessionBuilder().start(app, "") }
        assertEquals(EventResult.kFlurryEventFailed, FlurryAgent.logSimpleEvent("open"))

        // A non-empty key starts the session, and the same event is now recorded.
        FlurryAgent.SessionBuilder().start(app, "test-key")
        assertEquals(EventResult.kFlurryEventRecorded, FlurryAgent.logSimpleEvent("open"))
    }

    @Test
    fun eventParamsAreCheckedForCountAndMandatoryKeys() {
        val item = AnalyticsEvent.EventParamKey("item")
        val buy = AnalyticsEvent("buy", arrayOf(item), null)
        fun params(vararg extra: String, withItem: Boolean = true) = EventParams().apply {
            if (withItem) params[item] = "vpn"
            extra.forEach { params[it] = "v" }
        }
        // Nine extras plus the mandatory item make ten parameters, which are recorded; one more,
        // eleven in all, exceeds the count.
        val ten = Array(9) { "p$it" }
        assertEquals(EventResult.kFlurryEventRecorded, FlurryAgent.logEvent(buy, params(*ten)))
        assertEquals(EventResult.kFlurryEventParamsCountExceeded, FlurryAgent.logEvent(buy, params(*ten, "p9")))
        // Leaving out the mandatory item key gives a mismatch, whatever the count.
        assertEquals(EventResult.kFlurryEventParamsMismatched, FlurryAgent.logEvent(buy, params("p", withItem = false)))

        // These calls return nothing to check; the test only needs them to complete without
        // throwing.
        FlurryAgent.onError("e1", "boom", RuntimeException("x"))
        FlurryAgent.onError("e2", "boom", "IllegalStateException")
        FlurryAgent.UserPropertyApi.setUserProperty("plan", "free")
    }
}
