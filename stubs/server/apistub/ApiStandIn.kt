// Stand-in for the ConSports API server (app.php?action=...), which can't be had here. A small
// working replacement on the JDK's HttpServer, bound to 127.0.0.1, with its own state seeded from
// stubs/server/seed.json: users and their sessions, activation tokens, TV codes, channel groups,
// subscriptions with end dates, and the latest app version with a file to download.
package apistub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class Seed(
    val groups: List<Group>, val users: List<User>, val activationTokens: List<ActivationToken>,
    val tvCodes: List<String>, val latestVersion: Version,
)
class Group(val id: Int, val name: String, val slug: String, val channels: List<SeedChannel>)
class SeedChannel(val id: Int, val name: String)
class Subscription(val group: String, val days: Long, val months: Int, val price: Double)
class User(
    val username: String, val password: String, val name: String?, val email: String?,
    val deviceType: String?, val subscriptions: List<Subscription>,
)
class ActivationToken(val token: String, val fullName: String, val subscriptions: List<Subscription>)
class Version(val code: Int, val name: String, val notes: String, val mandatory: Boolean, val size: Int)

class ApiStandIn(port: Int = 0, seedFile: File = File("stubs/server/seed.json")) {
    private val gson = Gson()
    private val seed: Seed = gson.fromJson(seedFile.readText(), Seed::class.java)
    private val today = LocalDate.now()

    /** A user's id is its place in this list, from 1; each subscription ends its seed days after today. */
    val users = seed.users.toMutableList()
    private val endDates = HashMap<Subscription, LocalDate>()
    val unusedTokens = seed.activationTokens.associateBy { it.token }.toMutableMap()
    val pendingTvCodes = seed.tvCodes.toMutableSet()
    val linkedTvCodes = HashMap<String, String>()
    private val sessions = HashMap<String, User>()

    /** Every path and query asked of this server, in order. */
    val requests = CopyOnWriteArrayList<String>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, mapOf("error" to (e.message ?: "Greska na serveru")))
            }
        }
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        requests += uri.toString()
        when {
            uri.path == "/api/app.php" -> {
                val action = uri.query.orEmpty().split('&').firstOrNull { it.startsWith("action=") }?.substringAfter('=')
                val text = exchange.requestBody.readBytes().decodeToString()
                val body = if (text.isBlank()) JsonObject() else gson.fromJson(text, JsonObject::class.java)
                val user = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { sessions[it] }
                val (status, reply) = action(action, body, user)
                send(exchange, status, reply)
            }
            uri.path == "/download/consports-${seed.latestVersion.name}.apk" -> {
                val bytes = ByteArray(seed.latestVersion.size) { (it % 251).toByte() }
                exchange.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            uri.path.startsWith("/stream/") && channel(uri.path.removePrefix("/stream/").toIntOrNull()) != null -> {
                // No media is kept here: the stream answers with bytes no player can decode.
                val bytes = ByteArray(4096)
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            else -> send(exchange, 404, mapOf("error" to "Nije pronadjeno"))
        }
    }

    private fun action(action: String?, body: JsonObject, user: User?): Pair<Int, Any> {
        fun field(name: String) = body.get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        return when (action) {
            "check-token" -> unusedTokens[field("token")]?.let {
                200 to mapOf("valid" to true, "message" to "Token je validan", "full_name" to it.fullName)
            } ?: (404 to mapOf("error" to "Token nije validan ili je vec iskoristen"))
            "activate" -> {
                val token = unusedTokens[field("token")]
                val username = field("username")
                when {
                    token == null -> 404 to mapOf("error" to "Token nije validan ili je vec iskoristen")
                    username.isEmpty() || field("password").isEmpty() -> 400 to mapOf("error" to "Nedostaju podaci")
                    users.any { it.username == username } -> 409 to mapOf("error" to "Korisnicko ime je zauzeto")
                    else -> {
                        unusedTokens.remove(token.token)
                        val created = User(username, field("password"), token.fullName, null, null, token.subscriptions)
                        users += created
                        200 to auth(created)
                    }
                }
            }
            "login" -> users.firstOrNull { it.username == field("username") && it.password == field("password") }
                ?.let { 200 to auth(it) } ?: (401 to mapOf("error" to "Pogresno korisnicko ime ili lozinka"))
            "channels" -> if (user == null) 401 to mapOf("error" to "Niste prijavljeni") else 200 to mapOf(
                "groups" to user.subscriptions.filter { daysLeft(it) > 0 }.mapNotNull { group(it) }
                    .map { g ->
                        mapOf("id" to g.id, "name" to g.name, "slug" to g.slug, "logo_url" to null, "channels" to g.channels.map {
                            mapOf("id" to it.id, "name" to it.name, "stream_url" to "${baseUrl}stream/${it.id}", "logo_url" to null)
                        })
                    }
            )
            "profile" -> if (user == null) 401 to mapOf("error" to "Niste prijavljeni") else 200 to mapOf(
                "user" to mapOf("username" to user.username, "name" to user.name, "email" to user.email),
                "subscriptions" to user.subscriptions.map { sub ->
                    mapOf(
                        "group_name" to (group(sub)?.name ?: sub.group),
                        "end_date" to endDate(sub).toString(), "remaining_days" to daysLeft(sub),
                        "months" to sub.months, "price" to sub.price,
                    )
                },
                "remaining_days" to (user.subscriptions.maxOfOrNull { daysLeft(it) } ?: 0L).coerceAtLeast(0L),
                "extra" to mapOf("deviceType" to user.deviceType),
            )
            "link-tv" -> {
                val code = field("code")
                when {
                    user == null -> 401 to mapOf("message" to "Niste prijavljeni")
                    !pendingTvCodes.remove(code) -> 404 to mapOf("message" to "Kod nije pronadjen ili je vec iskoristen")
                    else -> {
                        linkedTvCodes[code] = user.username
                        200 to mapOf("success" to true, "message" to "TV je povezan sa nalogom ${user.username}")
                    }
                }
            }
            "check-update" -> {
                val latest = seed.latestVersion
                200 to mapOf(
                    "update_available" to ((body.get("version_code")?.asInt ?: 0) < latest.code),
                    "latest_version_code" to latest.code, "latest_version_name" to latest.name,
                    "download_url" to "${baseUrl}download/consports-${latest.name}.apk",
                    "release_notes" to latest.notes, "mandatory" to latest.mandatory,
                )
            }
            else -> 400 to mapOf("error" to "Nepoznata akcija")
        }
    }

    private fun auth(user: User): Map<String, Any> {
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = user
        return mapOf("user" to mapOf("id" to users.indexOf(user) + 1, "username" to user.username, "token" to token), "token" to token)
    }

    private fun group(sub: Subscription) = seed.groups.firstOrNull { it.slug == sub.group }

    private fun channel(id: Int?) = seed.groups.flatMap { it.channels }.firstOrNull { it.id == id }

    private fun endDate(sub: Subscription) = endDates.getOrPut(sub) { today.plusDays(sub.days) }

    private fun daysLeft(sub: Subscription) = ChronoUnit.DAYS.between(LocalDate.now(), endDate(sub))

    private fun send(exchange: HttpExchange, status: Int, reply: Any) {
        val bytes = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

/** Starts the stand-in alone on a free port of 127.0.0.1 and prints its address. */
fun main() {
    val standIn = ApiStandIn().start()
    println("API stand-in at ${standIn.baseUrl}api/ (Ctrl+C stops it)")
}
