/*
 * Runs the app's HTTP calls on a shared three-thread pool and hands every result back on the main
 * thread through one Handler. get and post go through call and then request, which accepts a reply
 * only when it is a JSON object whose "ok" flag is true. Any other outcome becomes an error
 * message plus the HTTP status. searchStations tries the station-directory mirrors in order and
 * keeps the first one that parses. translate joins the text segments returned by a public
 * translation endpoint.
 */
package store.eprograms.android

import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.concurrent.Executors

/**
 * طبقة الاتصال بخدمة نظام التطبيق:
 *  - كل الطلبات تُنفَّذ في خيط خلفي، والنتيجة تُعاد على الخيط الرئيسي.
 *  - محطات الراديو تأتي من خوادم راديو براوزر مباشرة.
 */
object Api {
    // عنوان الخادم
    const val SITE = "https://android.appsite.example"
    private const val BASE = "$SITE/api"

    /**
     * Shared by call, searchStations and translate, so a fourth concurrent request waits in the
     * queue until a thread frees up.
     */
    private val pool = Executors.newFixedThreadPool(3)
    /**
     * Every callback is posted through this Handler, so callers may touch UI state directly in
     * their callbacks.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * json is set only for an accepted reply and error otherwise; status stays 0 when an exception
     * was thrown before any response code was read.
     */
    class Result(val json: JSONObject?, val error: String?, val status: Int = 0) {
        // For results built by request, json is non-null only when "ok" was true, so this equals
        // json != null.
        val ok get() = json?.optBoolean("ok", false) == true
        // Lets callers detect an expired or rejected token; exception results have status 0 and
        // never match.
        val signedOut get() = status == 401
    }

    fun get(path: String, token: String? = null, cb: (Result) -> Unit) = call("GET", path, null, token, cb)
    fun post(path: String, body: JSONObject, token: String? = null, cb: (Result) -> Unit) = call("POST", path, body, token, cb)

    private fun call(method: String, path: String, body: JSONObject?, token: String?, cb: (Result) -> Unit) {
        pool.execute {
            var res: Result
            try {
                // Anything starting with "http" (https included) is used as a full URL; otherwise
                // "me" becomes "$SITE/api/me".
                res = request(method, if (path.startsWith("http")) path else "$BASE/$path", body, token)
            } catch (e: Exception) {
                // Covers network failures and malformed URLs alike; the resulting Result carries
                // status 0.
                res = Result(null, friendly(e))
            }
            // Exactly one callback is posted per call, whether it succeeded or failed.
            main.post { cb(res) }
        }
    }

    private fun request(method: String, url: String, body: JSONObject?, token: String?): Result {
        val c = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 15000
            readTimeout = 25000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "AppClient-Android/1.0")
            if (!token.isNullOrEmpty()) setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                // doOutput must be set before outputStream is opened below.
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
        }
        try {
            if (body != null) {
                // The body is written before responseCode is read, because reading the code is
                // what sends the request.
                c.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val code = c.responseCode
            // For 4xx and 5xx responses the body comes from errorStream, which can be null; text
            // then becomes "" and the blank branch reports the code.
            val stream = if (code in 200..299) c.inputStream else c.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            if (text.isBlank()) return Result(null, "لا يوجد رد من الخادم ($code)", code)
            val obj = try {
                JSONObject(text)
            } catch (e: Exception) {
                return Result(null, "رد غير مفهوم من الخادم ($code)", code)
            }
            // A 200 with "ok" false or missing still fails; the server's "error" text is used when
            // it is non-blank, otherwise a message quoting the code, e.g. (500).
            if (!obj.optBoolean("ok", false)) {
                return Result(null, obj.optString("error").ifBlank { "فشل الطلب ($code)" }, code)
            }
            return Result(obj, null, code)
        } finally {
            // Runs on every exit, including the early returns above.
            c.disconnect()
        }
    }

    /**
     * Order matters: UnknownHostException and SocketTimeoutException are subclasses of
     * IOException, so they must be matched before the generic IOException branch.
     */
    private fun friendly(e: Exception): String = when (e) {
        is UnknownHostException -> "لا يوجد اتصال بالإنترنت"
        is SocketTimeoutException -> "انتهت مهلة الاتصال، حاول مجدداً"
        is IOException -> "تعذر الوصول إلى الخادم"
        else -> e.message ?: "خطأ غير متوقع"
    }

    // ── محطات الراديو مباشرة من خوادم راديو براوزر (مع تدوير بين مرايا متعددة) ──
    private val RADIO_MIRRORS = listOf(
        "https://de1.api.radio-browser.info",
        "https://nl1.api.radio-browser.info",
        "https://at1.api.radio-browser.info"
    )

    class Station(
        val id: String,
        val name: String,
        val url: String,
        val favicon: String,
        val country: String
    ) {
        companion object {
            /**
             * The fallbacks to "id" and "url" let a station read back from toJson's output: toJson
             * writes "id" and "url", and from accepts them.
             */
            fun from(o: JSONObject): Station = Station(
                id = o.optString("stationuuid", o.optString("id")),
                name = o.optString("name").trim(),
                url = o.optString("url_resolved").ifBlank { o.optString("url") },
                favicon = o.optString("favicon"),
                country = o.optString("country")
            )
        }
        fun toJson(): JSONObject = JSONObject()
            .put("id", id).put("name", name).put("url", url)
            .put("favicon", favicon).put("country", country)
    }

    /**
     * A blank query asks for the top-clicked stations; otherwise it runs a name search sorted by
     * click count, highest first. The first mirror that returns a parseable array wins, even when
     * that array is empty. lastErr keeps the message from the last mirror that failed.
     */
    fun searchStations(query: String, limit: Int = 40, cb: (List<Station>?, String?) -> Unit) {
        pool.execute {
            var lastErr = "تعذر الوصول إلى دليل المحطات"
            for (base in RADIO_MIRRORS) {
                try {
                    val url = if (query.isBlank())
                        "$base/json/stations/topclick/$limit"
                    else {
                        val q = URLEncoder.encode(query.trim(), "UTF-8")
                        "$base/json/stations/search?name=$q&limit=$limit&hidebroken=true&order=clickcount&reverse=true"
                    }
                    val c = (URL(url).openConnection() as HttpURLConnection).apply {
                        connectTimeout = 12000; readTimeout = 20000
                        setRequestProperty("User-Agent", "AppClient-Android/1.0")
                    }
                    // A non-2xx reply makes inputStream throw an IOException, which moves the loop
                    // on to the next mirror.
                    val text = try { c.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() } } finally { c.disconnect() }
                    val arr = JSONArray(text)
                    val list = ArrayList<Station>(arr.length())
                    for (i in 0 until arr.length()) {
                        val s = Station.from(arr.getJSONObject(i))
                        // Entries whose URL is not http(s) or whose name is blank are dropped, so
                        // the list can be shorter than limit.
                        if (s.url.startsWith("http") && s.name.isNotBlank()) list.add(s)
                    }
                    main.post { cb(list, null) }
                    // Leaves the runnable so no further mirrors are tried and the failure callback
                    // is never posted.
                    return@execute
                } catch (e: Exception) {
                    lastErr = friendly(e)
                }
            }
            main.post { cb(null, lastErr) }
        }
    }

    // ── الترجمة (واجهة ترجمة عامة) ──
    fun translate(text: String, from: String, to: String, cb: (String?, String?) -> Unit) {
        pool.execute {
            try {
                val q = URLEncoder.encode(text, "UTF-8")
                val url = "https://translate.googleapis.com/translate_a/single?client=gtx&sl=$from&tl=$to&dt=t&q=$q"
                val c = (URL(url).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 12000; readTimeout = 20000
                    setRequestProperty("User-Agent", "Mozilla/5.0 (Android) AppClient/1.0")
                }
                val reply = try { c.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() } } finally { c.disconnect() }
                // Element 0 of the reply is an array of segments, each holding translated text at
                // index 0. They are joined in order, e.g. [["Hello ",…],["world",…]] gives "Hello
                // world".
                val arr = JSONArray(reply).getJSONArray(0)
                val sb = StringBuilder()
                for (i in 0 until arr.length()) sb.append(arr.getJSONArray(i).optString(0))
                val result = sb.toString()
                main.post { if (result.isBlank()) cb(null, "لم تُرجع الخدمة نصاً") else cb(result, null) }
            } catch (e: Exception) {
                // JSON shape errors are not IOExceptions, so they reach friendly's else branch and
                // report the exception message.
                main.post { cb(null, friendly(e)) }
            }
        }
    }
}
