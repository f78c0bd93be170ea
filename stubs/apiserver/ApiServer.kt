/*
 * Stand-in for the app's backend API server: a small working replacement that listens on
 * 127.0.0.1 (MockWebServer with a custom Dispatcher) and serves only the calls the app makes
 * through remote.api.LightModeApi. It is NOT the real server.
 *
 * Every answer is the StatusResult envelope {"status":0,"msg":"ok","recordset":...}.
 * Paths are matched by their ending, so the base URL may carry a prefix such as /api/.
 *  - POST register (form type, cid): guest account for the cid (made once), fresh token each call.
 *  - GET member/info (header Authorization = token): that token's user; else HTTP 401.
 *  - POST v1/orientation/choose (form dns, header Authorization): node config; else HTTP 401.
 *  - anything else: HTTP 404.
 *
 * Node-config file rule (read again on every orientation request): if the file's text is a JSON
 * object with a string "data" key, data / black_list / white_list come from it; otherwise the
 * whole text is data and both lists are "". A missing file reads as "". md5 = lowercase hex MD5
 * of data's UTF-8 bytes, so rewriting the file changes the md5.
 */
package apiserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID

class ApiServer(val nodeConfigFile: File) {

    private val gson = GsonBuilder().serializeNulls().create()
    private val server = MockWebServer()
    private val usersByCid = HashMap<String, MutableMap<String, Any?>>()
    private val usersByToken = HashMap<String, MutableMap<String, Any?>>()
    private var nextId = 1000

    /** Starts on 127.0.0.1 (port 0 = any free port) and returns `http://127.0.0.1:<port>/`. */
    fun start(port: Int = 0): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return "http://127.0.0.1:${server.port}/"
    }

    // Requests answered so far.
    val requestCount: Int get() = server.requestCount

    fun shutdown() {
        server.shutdown()
    }

    @Synchronized
    private fun handle(request: RecordedRequest): MockResponse {
        val path = (request.requestUrl?.encodedPath ?: request.path ?: "").trimEnd('/')
        val method = request.method ?: ""
        return when {
            method == "POST" && path.endsWith("/register") -> register(form(request))
            method == "GET" && path.endsWith("/member/info") ->
                userOf(request)?.let { answer(200, 0, "ok", it) } ?: unauthorized()
            method == "POST" && path.endsWith("/v1/orientation/choose") ->
                if (userOf(request) != null) answer(200, 0, "ok", nodeConfig()) else unauthorized()
            else -> answer(404, 404, "not found", null)
        }
    }

    private fun register(fields: Map<String, String>): MockResponse {
        val cid = fields["cid"] ?: ""
        val now = (System.currentTimeMillis() / 1000).toInt()
        val user = usersByCid.getOrPut(cid) { newGuest(cid, now) }
        user["last_login_at"] = mapOf("android" to now)
        user["updated_at"] = now
        val token = UUID.randomUUID().toString().replace("-", "")
        usersByToken[token] = user
        return answer(200, 0, "ok", mapOf("token" to token, "user" to user))
    }

    private fun newGuest(cid: String, now: Int): MutableMap<String, Any?> {
        val id = (nextId++).toString()
        val name = "guest_$id"
        return linkedMapOf(
            "avatar" to "", "channel_id" to cid, "created_at" to now, "device_code" to "",
            "duration" to linkedMapOf(
                "created_at" to now, "down_rate" to 0, "expired_at" to null,
                "game_expired_at" to null, "id" to id, "member_id" to id,
                "member_name" to name, "updated_at" to now, "android" to 0
            ),
            "email" to "", "id" to id, "invite_count" to 0, "invite_uid" to "",
            "is_expired" to false, "is_guest" to true, "is_vip" to false, "is_paid" to false,
            "last_login_at" to mapOf("android" to now), "last_login_ip" to "127.0.0.1",
            "mobile" to "", "mobile_code" to "", "platform" to "android", "promoter_status" to 0,
            "register_ip" to "127.0.0.1", "status" to 1, "updated_at" to now, "username" to name,
            "is_show_nuclear" to false,
            "game_duration" to linkedMapOf(
                "expired_at" to null, "member_id" to id, "member_name" to name, "updated_at" to now
            ),
            "is_game_expired" to false, "is_game_vip" to false, "vip_level" to 0,
            "nickname" to name, "gender" to 0, "sign" to "", "private_status" to 0
        )
    }

    private fun nodeConfig(): Map<String, Any?> {
        val text = if (nodeConfigFile.isFile) nodeConfigFile.readText() else ""
        val json = try {
            JsonParser.parseString(text).takeIf { it.isJsonObject }?.asJsonObject
        } catch (e: Exception) {
            null
        }
        val data = json?.get("data")
        if (json == null || data == null || !data.isJsonPrimitive || !data.asJsonPrimitive.isString) {
            return linkedMapOf("data" to text, "black_list" to "", "white_list" to "", "md5" to md5(text))
        }
        return linkedMapOf(
            "data" to data.asString,
            "black_list" to stringOf(json, "black_list"),
            "white_list" to stringOf(json, "white_list"),
            "md5" to md5(data.asString)
        )
    }

    private fun stringOf(json: JsonObject, key: String): String {
        val value = json.get(key) ?: return ""
        return if (value.isJsonPrimitive) value.asString else if (value.isJsonNull) "" else value.toString()
    }

    private fun userOf(request: RecordedRequest): Map<String, Any?>? {
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
        return if (token.isNullOrEmpty()) null else usersByToken[token]
    }

    private fun form(request: RecordedRequest): Map<String, String> =
        request.body.readUtf8().split('&').filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore('=')
            val value = it.substringAfter('=', "")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun unauthorized() = answer(401, 401, "unauthorized", null)

    private fun answer(code: Int, status: Int, msg: String, recordset: Any?): MockResponse =
        MockResponse().setResponseCode(code)
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(gson.toJson(linkedMapOf("status" to status, "msg" to msg, "recordset" to recordset)))

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
