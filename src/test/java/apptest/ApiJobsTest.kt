/*
 * Runs the API layer against real HTTP on localhost under Robolectric. Each test starts an
 * ApiServer that serves the temporary node file and points ApiConfig's base URL at it; tests that
 * need fixed replies switch to a MockWebServer through useMock. Results are checked as ApiResult
 * or PagingResult values, and the error codes the tests expect are 1002 for a refused connection,
 * 1001 for a body of the wrong shape, 1003 with httpCode for an HTTP error status, 1010 for a
 * nonzero status or a missing recordset, and 1006 for a socket timeout.
 */
package apptest

import android.net.ConnectivityManager
import android.net.LinkProperties
import apiserver.ApiServer
import app.api.ApiConfig
import app.core.UserSession
import app.network2.BaseApiClient
import app.network2.safeCall
import app.paging.ApiError
import app.paging.ApiResult
import app.paging.PagingRepository
import app.paging.PagingResult
import app.response.StatusResult
import app.session.AccountRepository
import app.session.DeviceRepository
import app.session.SessionProvider
import com.dorvetor.unblock.video.AppEx
import com.google.gson.JsonParser
import device.util.ErrorFormatter
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import remote.api.LightModeApi
import storage.Prefs
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketTimeoutException
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class ApiJobsTest {
    private val app = RuntimeEnvironment.getApplication() as AppEx
    private val session = UserSession.instance
    /**
     * The server hands back this file's text as the node config; the device test expects this text
     * and its MD5.
     */
    private val nodeFile = File.createTempFile("node", ".conf").apply { writeText("mixed-port: 7890") }
    private val server = ApiServer(nodeFile)
    private val mock = MockWebServer()

    @Before
    fun setUp() {
        Host.androidId(app)
        // server.start() returns the base URL that every API call in the test uses until useMock
        // replaces it.
        ApiConfig.instance.setBaseUrl(server.start())
    }

    @After
    fun tearDown() {
        server.shutdown()
        mock.shutdown()
    }

    /**
     * Answers are queued before the server starts so the next requests get them in order; port 0
     * lets the system pick a free port, which is read back through mock.port.
     */
    private fun useMock(vararg answers: MockResponse) {
        answers.forEach(mock::enqueue)
        mock.start(InetAddress.getByName("127.0.0.1"), 0)
        ApiConfig.instance.setBaseUrl("http://127.0.0.1:${mock.port}/")
    }

    private fun json(code: Int, body: String) = MockResponse().setResponseCode(code).setBody(body)

    /**
     * Casting a Success throws ClassCastException, which fails the test at this point.
     */
    private fun errorOf(result: ApiResult<*>) = (result as ApiResult.Error).error

    @Test
    fun guestRegisterAndMemberInfoSaveTokenAndUser() = runBlocking {
        // initLight returns null on success and leaves the token and the user JSON saved in Prefs.
        assertNull(session.initLight())
        val token = Prefs.getString("key_user_token")!!
        val user = session.userInfo!!
        assertEquals("dorvetor_light||", user.channel_id)
        assertEquals(user.id, JsonParser.parseString(Prefs.getString("key_user_info")).asJsonObject["id"].asString)

        // Clearing userInfo first shows that fetchUserInfo and refreshUserInfo each load the user
        // again from the server.
        session.userInfo = null
        assertNull(session.fetchUserInfo(token))
        assertEquals(user.id, session.userInfo!!.id)
        session.userInfo = null
        assertNull(session.refreshUserInfo())
        assertEquals(user.id, session.userInfo!!.id)
    }

    @Test
    fun unknownTokenGivesHttp401ErrorAndKeepsSavedUser() = runBlocking {
        session.initLight()
        val saved = Prefs.getString("key_user_info")
        // fetchUserInfo returns the error instead of throwing: code 1003 carrying the server's
        // HTTP 401.
        val error = session.fetchUserInfo("unknown-token")!!
        assertEquals(1003, error.code)
        assertEquals(401, error.httpCode)
        // A failed fetch leaves both the saved JSON and the in-memory user unchanged; the Gson
        // form of the user is compared with the saved text.
        assertEquals(saved, Prefs.getString("key_user_info"))
        assertEquals(saved, com.google.gson.Gson().toJson(session.userInfo))
    }

    @Test
    fun registerDeviceSavesDnsConfigAndReturnsNodeConfig() = runBlocking {
        // The active network is given a known DNS server through the shadow, so registerDevice has
        // an address to save into the session.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val dns = LinkProperties().apply { setDnsServers(listOf(InetAddress.getByName("10.0.0.53"))) }
        shadowOf(cm).setLinkProperties(cm.activeNetwork, dns)
        session.initLight()
        val node = (DeviceRepository().registerDevice() as ApiResult.Success).data
        assertEquals("10.0.0.53", SessionProvider.provideSession()!!.dns)
        assertEquals("mixed-port: 7890", node.data)
        // MD5 of the node text as lowercase hex, two digits per byte; the node's md5 field must
        // match it.
        val md5 = MessageDigest.getInstance("MD5").digest(node.data.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(md5, node.md5)
    }

    @Test
    fun requestsCarryApiDataHeadersAndToken() = runBlocking {
        // A minimal success body: status 0 with a null recordset.
        useMock(json(200, """{"status":0,"msg":"ok","recordset":null}"""))
        session.token = "tok-9"
        ApiConfig.getApiClient().createService(LightModeApi::class.java).memberInfo()
        val request = mock.takeRequest()
        val expected = JsonParser.parseString(ApiConfig.instance.buildRequestJson()).asJsonObject
        // Each x- key of the request JSON must arrive as a header with the same value; the key is
        // the assertion message, so a failure names it.
        expected.keySet().filter { it.startsWith("x-") }.forEach {
            assertEquals(it, expected[it].asString, request.getHeader(it))
        }
        // The token is sent as the bare Authorization value, with no scheme prefix.
        assertEquals("tok-9", request.getHeader("Authorization"))

        val seen = mutableListOf<String>()
        // A BaseApiClient subclass checks that buildClient installs networkInterceptor: the single
        // call to /net must be seen once.
        val client = object : BaseApiClient() {
            override fun baseUrl() = mock.url("/").toString()
            override fun networkInterceptor() = Interceptor { seen += it.request().url.encodedPath; it.proceed(it.request()) }
        }
        mock.enqueue(json(200, "{}"))
        client.buildClient().newCall(Request.Builder().url(mock.url("/net")).build()).execute().close()
        assertEquals(listOf("/net"), seen)
    }

    @Test
    fun failuresMapToErrorCodes() = runBlocking {
        // Binding and closing a socket yields a port with no listener, so the connection is
        // refused and the result is 1002.
        val freePort = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        ApiConfig.instance.setBaseUrl("http://127.0.0.1:$freePort/")
        assertEquals(1002, errorOf(AccountRepository().fetchMemberInfo("t")).code)

        // The two answers serve the next two calls in order: a JSON array where an object is
        // expected gives 1001, then HTTP 429 gives 1003 with httpCode 429.
        useMock(json(200, """[1,2]"""), json(429, "{}"))
        assertEquals(1001, errorOf(AccountRepository().fetchMemberInfo("t")).code)
        val http = errorOf(AccountRepository().fetchMemberInfo("t"))
        assertEquals(listOf(1003, 429), listOf(http.code, http.httpCode))

        var ranOn = false
        val call = launch { safeCall { delay(10_000) }; ranOn = true }
        // yield lets the launched coroutine reach the delay inside safeCall; cancelling must end
        // it there, so ranOn is never set.
        yield()
        call.cancelAndJoin()
        assertFalse("a cancelled call stops", ranOn)
    }

    @Test
    fun nonZeroServerStatusOrMissingDataBecomes1010() = runBlocking {
        // A nonzero status passes its number and msg through as apiCode and apiMsg; status 0 with
        // a null recordset also gives 1010.
        useMock(json(200, """{"status":400001,"msg":"banned","recordset":null}"""),
            json(200, """{"status":0,"msg":"ok","recordset":null}"""))
        val status = errorOf(AccountRepository().fetchMemberInfo("t"))
        assertEquals(listOf<Any?>(1010, 400001, "banned"), listOf(status.code, status.apiCode, status.apiMsg))
        assertEquals(1010, errorOf(AccountRepository().fetchMemberInfo("t")).code)
    }

    @Test
    fun pagingAdvancesOnlyOnSuccessAndRefreshGoesBackToFirstPage() = runBlocking {
        val repo = PagingRepository(true, 0)
        // Each fetch returns the repository's current pageNumber, so a result shows which page was
        // requested.
        val page = suspend { safeCall { listOf(repo.pageNumber) } }
        val first = repo.apiPagingFetch(page, refresh = true) as PagingResult.Success
        assertEquals(listOf(0), first.resultData)
        assertEquals(true, first.pageLoadState.isRefresh)
        // Pages go 0 then 1; the timeout fails with 1006 without advancing, so the next success
        // reads 2, and a refresh goes back to 0.
        val second = repo.apiPagingFetch(page) as PagingResult.Success
        assertEquals(listOf(1) to false, second.resultData to second.pageLoadState.isRefresh)
        val failed = repo.apiPagingFetch({ safeCall<List<Int>> { throw SocketTimeoutException() } })
        assertEquals(1006, (failed as PagingResult.Failure).error.code)
        assertEquals(listOf(2), (repo.apiPagingFetch(page) as PagingResult.Success).resultData)
        assertEquals(listOf(0), (repo.apiPagingFetch(page, refresh = true) as PagingResult.Success).resultData)
    }

    @Test
    fun fetchWithCacheHandsCacheFirstAndSavesAfterSuccess() = runBlocking {
        val repo = PagingRepository()
        val seen = mutableListOf<String?>()
        val ok = suspend { safeCall { StatusResult("ok", listOf("a"), 0) } }
        // First call: the cache callback gets null, since nothing is saved, and the success
        // callback then reads the cache as ["a"]. Second call: the cache callback gets ["a"] and
        // the failure gives apiMsg "no", hence the four entries.
        repo.fetchWithCache<List<String>>("k", { seen += it }, { seen += repo.getCache("k") }, ok)
        val fail = suspend { safeCall { StatusResult<List<String>>("no", null, 500) } }
        repo.fetchWithCache("k", { seen += it }, { seen += (it as ApiResult.Error).error.apiMsg }, fail)
        assertEquals(listOf(null, """["a"]""", """["a"]""", "no"), seen)
        repo.removeCache("k")
        assertNull(repo.getCache("k"))
    }

    @Test
    fun errorMessagesFollowTheirPrecedence() {
        val f = ErrorFormatter
        // The cases show the order: with apiMsg, it is shown with apiCode; with code 1010, msg is
        // shown with code and apiCode; otherwise the default text is shown with codes, and 1002
        // ignores msg.
        assertEquals("Load failed", f.formatErrorMessage(null, "Load failed"))
        assertEquals("busy(7)", f.formatErrorMessage(ApiError(code = 1010, apiCode = 7, httpCode = 500, apiMsg = "busy", msg = "m"), "d"))
        assertEquals("m(1010,7)", f.formatErrorMessage(ApiError(code = 1010, apiCode = 7, httpCode = 500, msg = "m"), "d"))
        assertEquals("d(7)", f.formatErrorMessage(ApiError(apiCode = 7, httpCode = 500), "d"))
        assertEquals("d(1003,401)", f.formatErrorMessage(ApiError(code = 1003, httpCode = 401), "d"))
        assertEquals("Not found(404)", f.formatErrorMessage(ApiError(httpCode = 404, msg = "Not found"), "d"))
        assertEquals("d(1002)", f.formatErrorMessage(ApiError(code = 1002, msg = "m"), "d"))
        // With a flag, the apiCode and then the flag follow the default text: "(1001,9)".
        assertEquals("d(1001,9)", f.formatErrorMessageWithFlag(ApiError(code = 1010, apiCode = 1001, httpCode = 500), 9, "d"))
        assertEquals("d(9)", f.formatErrorMessageWithFlag(null, 9, "d"))
        // formatErrorCode puts httpCode before the flag; an empty ApiError gives the bare flag.
        assertEquals("(404,9)", f.formatErrorCode(ApiError(code = 1003, httpCode = 404), 9))
        assertEquals("9", f.formatErrorCode(ApiError(), 9))
        assertEquals("d", f.formatFlagCode(null, "d"))
    }
}
