/*
 * Checks the helpers in app.util and device.util against Robolectric shadows. Each test first sets
 * shadow state, such as secure settings, connectivity, battery, telephony, the content resolver or
 * resource qualifiers, and then asserts what the helper reports. It covers the device info JSON,
 * locale and region choice, DNS lookup, free ports, SIM detection, dp and px conversion,
 * MediaStore image saving, view resizing, the navigation bar view, keyboard hiding on outside
 * touches and the suspending activity-result helper. Tests that change the default locale rely on
 * restoreLocale running after each test, and the activity-based tests get a resumed SplActivity
 * from splash().
 */
package apptest

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.navbar.NavigationBar
import app.navbar.NavigationCallback
import app.util.*
import com.app.kits.R
import com.dorvetor.unblock.video.AppEx
import com.dorvetor.unblock.video.SplActivity
import com.google.gson.Gson
import device.util.*
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Locale
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HelperLibrariesDeviceTest {
    private val app = RuntimeEnvironment.getApplication() as AppEx
    /**
     * Captured when the test instance is built, before any test changes it, so the After hook can
     * put the original locale back.
     */
    private val locale = Locale.getDefault()
    /**
     * A getter, so the service and its shadow are looked up again on each use rather than kept
     * from construction.
     */
    private val telephony get() = shadowOf(app.getSystemService(TelephonyManager::class.java))
    private val connectivity get() = app.getSystemService(ConnectivityManager::class.java)!!

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    /**
     * setup drives SplActivity through its lifecycle to the resumed state, which the touch and
     * activity-result tests need.
     */
    private fun splash() = Robolectric.buildActivity(SplActivity::class.java).setup().get()

    @Test
    fun deviceInfoJsonCarriesDeviceFields() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "id-42")
        Settings.Secure.putString(app.contentResolver, "bluetooth_name", "BT")
        // Both bluetooth_name and device_name are set so the assertion can show which one the
        // helper prefers.
        Settings.Secure.putString(app.contentResolver, "device_name", "Dev")
        val wifi = ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        // Marks the active network as Wi-Fi, which the helper reports as "wifi".
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        shadowOf(app.getSystemService(BatteryManager::class.java))
            .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        // The battery status goes out as a sticky ACTION_BATTERY_CHANGED, and status FULL is
        // expected to be reported as charging.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL))
        telephony.setNetworkOperatorName("Op")

        val info = Gson().fromJson(DeviceInfo.buildDeviceInfoJson(app), Map::class.java)
        assertEquals("${Build.BRAND}|${Build.MODEL}", info["model"])
        assertEquals("Android ${Build.VERSION.RELEASE}-35", info["osVersion"])
        assertEquals("BT", info["name"]) // bluetooth name wins over device_name
        assertEquals("wifi", info["network"])
        assertEquals("id-42", info["id"])
        assertEquals("80", info["batteryLevel"])
        assertEquals("charging", info["batteryState"]) // a full battery counts as charging
        assertEquals("Op", info["operator"])
        // With Robolectric's default US locale the region comes from the locale, following the
        // order checked in regionComesFromLocaleThenSim.
        assertEquals("US", info["regionCode"])
    }

    @Test
    fun localeHelperMapsSystemLanguage() {
        // Changing the qualifiers changes the system configuration that getAppLocale reads: zh-CN
        // maps to plain Locale.CHINESE with no country, zh-TW maps to Locale.TRADITIONAL_CHINESE,
        // and fr-FR maps to Locale.FRANCE.
        RuntimeEnvironment.setQualifiers("zh-rCN")
        assertEquals(Locale.CHINESE, LocaleHelper.getAppLocale())
        // applyLocale both returns a context carrying the mapped locale and changes the JVM
        // default, which is why restoreLocale must run after each test.
        val context = LocaleHelper.applyLocale(app)!!
        assertEquals(Locale.CHINESE, context.resources.configuration.locales[0])
        assertEquals(Locale.CHINESE, Locale.getDefault())
        RuntimeEnvironment.setQualifiers("zh-rTW")
        assertEquals(Locale.TRADITIONAL_CHINESE, LocaleHelper.getAppLocale())
        RuntimeEnvironment.setQualifiers("fr-rFR")
        assertEquals(Locale.FRANCE, LocaleHelper.getAppLocale())
        // setLanguage with "en" changes the application's own resources configuration, not just a
        // returned context.
        LocaleHelper.setLanguage(app, "en")
        assertEquals(Locale.ENGLISH, app.resources.configuration.locales[0])
    }

    @Test
    fun regionComesFromLocaleThenSim() {
        // The SIM country is given in lower case; the assertions expect it back in upper case.
        telephony.setSimCountryIso("gb")
        Locale.setDefault(Locale.US)
        // With a US locale the locale's country wins over the SIM. With Locale.CHINESE, which has
        // no country, the SIM's country is used. With neither, the result is an empty string.
        assertEquals("US", RegionHelper.getRegionCode())
        Locale.setDefault(Locale.CHINESE)
        assertEquals("GB", RegionHelper.getRegionCode())
        telephony.setSimCountryIso("")
        assertEquals("", RegionHelper.getRegionCode())
    }

    @Test
    fun dnsServersAreJoinedFromEveryNetwork() {
        val links = LinkProperties()
        // InetAddress prints IPv6 in full form, so 2001:4860:4860::8888 is expected back as
        // 2001:4860:4860:0:0:0:0:8888, joined to the IPv4 server with a comma.
        links.setDnsServers(listOf("192.168.1.1", "2001:4860:4860::8888").map(InetAddress::getByName))
        shadowOf(connectivity).setLinkProperties(connectivity.activeNetwork, links)
        assertEquals("192.168.1.1,2001:4860:4860:0:0:0:0:8888", DnsServerLookup.getDnsServers(app))
        // A null context gives an empty string instead of an exception.
        assertEquals("", DnsServerLookup.getDnsServers(null))
    }

    @Test
    fun freePortIsClosedUntilSomethingListens() {
        // findFreePort should return a port nothing listens on, so isPortClosed is true; once a
        // ServerSocket listens on a loopback port, the same check turns false.
        assertTrue(NetworkUtil.isPortClosed(NetworkUtil.findFreePort()))
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { server ->
            assertFalse(NetworkUtil.isPortClosed(server.localPort))
        }
    }

    @Test
    fun simCardCountsUnlessAbsentOrUnknown() {
        // ABSENT counts as no SIM, while PIN_REQUIRED still counts as a SIM being present.
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        assertFalse(SimUtil.hasSimCard(app))
        telephony.setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED)
        assertTrue(SimUtil.hasSimCard(app))
    }

    @Test
    fun densityConvertsDpAndPx() {
        // xhdpi means density 2, so 10 dp converts to 20 px and 20 px converts back to 10 dp.
        RuntimeEnvironment.setQualifiers("xhdpi")
        assertEquals(20f, DensityUtil.dpToPx(app, 10), 0f)
        assertEquals(10f, DensityUtil.pxToDp(app, 20), 0f)
    }

    @Test
    fun imageSaverWritesPendingImageThenPublishesIt() {
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        var saved: android.net.Uri? = null
        // completed receives the Uri the saver inserted, and the resolver's last update must
        // target that Uri with IS_PENDING set to false.
        ImageSaver.saveBitmap(app, bitmap, "shot.png", "image/png", Bitmap.CompressFormat.PNG, completed = { saved = it })
        val resolver = shadowOf(app.contentResolver)
        val update = resolver.updateStatements.last()
        assertEquals(saved, update.uri) // published: pending flag cleared
        assertEquals(false, update.contentValues.getAsBoolean(MediaStore.Images.Media.IS_PENDING))

        var error: ImageSaver.SaveError? = null
        // A null bitmap is reported through failed with BITMAP_NULL, not through completed.
        ImageSaver.saveBitmap(app, null, "x", "image/png", Bitmap.CompressFormat.PNG, failed = { error = it })
        assertEquals(ImageSaver.SaveError.BITMAP_NULL, error)

        ShadowContentResolver.registerProviderInternal("media", null) // Robolectric's media store refuses "image/*"
        // The saver is expected to insert row 1 under EXTERNAL_CONTENT_URI, so an output stream
        // registered there captures the bytes it writes.
        val stamped = android.net.Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1")
        val written = java.io.ByteArrayOutputStream()
        resolver.registerOutputStream(stamped, written)
        val updates = resolver.updateStatements.size
        // The captured bytes must equal a JPEG compression of the same bitmap at quality 80, which
        // shows the quality argument reaches compress unchanged.
        ImageSaver.saveWithTimestamp(app, bitmap, Bitmap.CompressFormat.JPEG, 80, false)
        val atQuality80 = java.io.ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        assertArrayEquals(atQuality80.toByteArray(), written.toByteArray())
        // Exactly one update follows the save, and it clears IS_PENDING on the stamped row.
        val published = resolver.updateStatements.drop(updates).single()
        assertEquals(stamped to false, published.uri to published.contentValues.getAsBoolean(MediaStore.Images.Media.IS_PENDING))
    }

    @Test
    fun viewResizerInterpolatesAndAnimatesSize() {
        // lerpFloat gives 10 + 0.25 × (30 − 10) = 15; lerpInt gives 0 + 0.5 × 5 = 2.5, which
        // becomes 2.
        assertEquals(15f, ViewResizer.lerpFloat(0.25f, 10f, 30f), 0f)
        assertEquals(2, ViewResizer.lerpInt(0.5f, 0, 5)) // truncates toward zero

        // Padding of 3 and 8 is set on a view with margin layout params, so the builder's padding
        // and margin paths both run.
        val view = View(app).apply { setPadding(3, 8, 3, 8) }
        FrameLayout(app).addView(view, ViewGroup.MarginLayoutParams(10, 10))
        var ended = false
        ViewResizer.createBuilder(view).setWidth(100).setHeight(50).setEndAction { ended = true }.start()
        // Advancing the main looper by 400 ms runs the animation to its end, so the sizes are
        // final and the end action has fired.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        assertEquals(100, view.layoutParams.width)
        assertEquals(50, view.layoutParams.height)
        assertEquals(0, view.paddingTop) // unset padding targets shrink to 0
        assertTrue(ended)

        // Plain LayoutParams without margins must still be resized in width and height.
        val plain = View(app).apply { layoutParams = ViewGroup.LayoutParams(10, 10) }
        ViewResizer.createBuilder(plain).setWidth(50).setHeight(25).start()
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        assertEquals(50 to 25, plain.layoutParams.width to plain.layoutParams.height)
    }

    @Test
    fun navigationBarAppliesAttributesAndReportsTaps() {
        // The attributes are raw strings; "18sp" is turned into pixels when the bar reads it.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.nav_title, "Settings")
            .addAttribute(R.attr.nav_showNavArrow, "false")
            .addAttribute(R.attr.nav_rightNavText, "Done")
            .addAttribute(R.attr.nav_rightNavTextSize, "18sp")
            .build()
        // Set before the bar is constructed so that dimensions resolve at density 2.
        RuntimeEnvironment.setQualifiers("xhdpi")
        val bar = NavigationBar(app, attrs)
        assertEquals("Settings", bar.findViewById<TextView>(R.id.nvaTitle)!!.text)
        val arrow = bar.findViewById<View>(R.id.leftNavActionIv)!!
        assertEquals(View.GONE, arrow.visibility)
        val right = bar.findViewById<TextView>(R.id.rightNavActionTv)!!
        assertEquals(View.VISIBLE, right.visibility)
        assertEquals(36f, right.textSize, 0f) // 18sp at density 2

        val taps = mutableListOf<String>()
        bar.setNavigationBackCallBack(object : NavigationCallback {
            override fun onBackClick() { taps += "back" }
            override fun onRightNavClick() { taps += "right" }
        })
        // performClick calls the listener even on a GONE view, so the hidden arrow still reports
        // back. Both the right text and the right icon report onRightNavClick.
        arrow.performClick()
        right.performClick()
        bar.findViewById<View>(R.id.rightNavActionIv)!!.performClick()
        assertEquals(listOf("back", "right", "right"), taps)
    }

    @Test
    fun touchOutsideFocusedEditTextHidesKeyboard() {
        val activity = splash()
        val edit = EditText(activity)
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(edit)
        // Laying the EditText out at 200 × 100 gives the hit test real bounds.
        edit.layout(0, 0, 200, 100)
        assertTrue(edit.requestFocus())
        shadowOf(activity).setCurrentFocus(edit) // not tracked by the host
        val keyboard = activity.getSystemService(InputMethodManager::class.java)!!
        keyboard.showSoftInput(edit, 0)
        // Touch points are built from the view's window position, so they are correct wherever the
        // content view is placed.
        val location = IntArray(2).also { edit.getLocationInWindow(it) }
        fun touch(x: Int, y: Int) = activity.dispatchTouchEvent(
            MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))

        // A touch inside the focused EditText leaves the keyboard shown.
        touch(location[0] + 50, location[1] + 50)
        assertTrue(shadowOf(keyboard).isSoftInputVisible)
        touch(location[0], location[1] + 50) // on the edge counts as outside
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
    }

    @Test
    fun awaitActivityResultDeliversTheAnswer() {
        val activity = splash()
        val request = Intent("pick")
        var result: ActivityResult? = null
        // Launched in lifecycleScope so the suspending helper registers and starts its launcher
        // while the activity is active; the idle that follows lets it reach the launch.
        activity.lifecycleScope.launch {
            result = activity.awaitActivityResult(ActivityResultContracts.StartActivityForResult(), request)
        }
        Host.idle()
        // The shadow matches this result to the intent recorded when the launcher started it, and
        // the next idle resumes the coroutine with it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("k", "v"))
        Host.idle()
        assertEquals(Activity.RESULT_OK, result?.resultCode)
        assertEquals("v", result?.data?.getStringExtra("k"))
    }
}
