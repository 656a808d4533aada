// Stand-in for the WordPress site the app reads (not reachable here): a local MockWebServer with
// the REST routes the app calls, serving posts, categories, the menu and comments from data.json.
package wordpress

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * Serves the WordPress REST routes for posts, categories, a menu and comments from bundled
 * data.json on a loopback MockWebServer, routing every request through serve.
 */
class WordPressServer {

    private val server = MockWebServer()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val categories = mutableListOf<JsonObject>()
    private val menu = JsonArray()
    private var image = ByteArray(0)

    val posts: MutableList<JsonObject> = mutableListOf()
    val comments: MutableList<JsonObject> = mutableListOf()

    @Volatile
    var failWith: Int? = null

    val requestCount: Int get() = server.requestCount

    val baseUrl: String get() = "http://127.0.0.1:${server.port}"

    fun start(): WordPressServer {
        val data = resource("data.json").toString(Charsets.UTF_8).let { JsonParser.parseString(it).asJsonObject }
        data["categories"].asJsonArray.mapTo(categories) { it.asJsonObject }
        menu.addAll(data["menu"].asJsonArray)
        synchronized(posts) { data["posts"].asJsonArray.mapTo(posts) { it.asJsonObject } }
        synchronized(comments) { data["comments"].asJsonArray.mapTo(comments) { it.asJsonObject } }
        image = resource("image.png")
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = serve(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    fun client(): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val url = chain.request().url.newBuilder().scheme("http").host("127.0.0.1").port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }
        .build()

    fun shutdown() = server.shutdown()

    private fun resource(name: String) =
        WordPressServer::class.java.getResourceAsStream("/wordpress/$name")!!.use { it.readBytes() }

    private fun serve(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath.trimEnd('/')
        if (path.startsWith("/images/") || path.contains("/uploads/")) {
            return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(image))
        }
        failWith?.let { if (path.startsWith("/wp-json/")) return error(it, "rest_error", "Server error.") }
        val get = request.method == "GET"
        return when {
            get && path == "/wp-json/wp/v2/posts" -> listPosts(url)
            get && path.startsWith("/wp-json/wp/v2/posts/") -> onePost(path.substringAfterLast('/'))
            get && path == "/wp-json/wp/v2/categories" -> listCategories(url.queryParameter("search"))
            get && path.startsWith("/wp-json/menus/v1/menus/") -> json(200, JsonObject().apply { add("items", menu) })
            get && path == "/wp-json/wp/v2/comments" -> listComments(url)
            request.method == "POST" && path == "/wp-json/wp/v2/comments" -> addComment(request.body.readUtf8())
            else -> error(404, "rest_no_route", "No route was found matching the URL and request method.")
        }
    }

    private fun listPosts(url: HttpUrl): MockResponse {
        val search = url.queryParameter("search")?.lowercase()
        val cats = url.queryParameter("categories")?.split(",")?.mapNotNull { it.trim().toIntOrNull() }
        val exclude = url.queryParameter("exclude")?.split(",")?.mapNotNull { it.trim().toIntOrNull() }.orEmpty()
        val found = synchronized(posts) {
            // Search here matches only the rendered title and content, while WordPress also
            // searches the excerpt, and results keep data.json order rather than WordPress's
            // default newest-first date order.
            posts.filter { p ->
                p["id"].asInt !in exclude &&
                    (cats == null || p["categories"].asJsonArray.any { it.asInt in cats }) &&
                    (search == null || rendered(p, "title").contains(search) || rendered(p, "content").contains(search))
            }
        }
        val perPage = perPage(url)
        val page = url.queryParameter("page")?.toIntOrNull() ?: 1
        val pages = (found.size + perPage - 1) / perPage
        if (page > 1 && page > pages) {
            return error(400, "rest_post_invalid_page_number",
                "The page number requested is larger than the number of pages available.")
        }
        return json(200, array(found.drop((page - 1) * perPage).take(perPage)))
            .setHeader("X-WP-Total", found.size)
            .setHeader("X-WP-TotalPages", pages)
    }

    private fun onePost(id: String): MockResponse {
        val post = synchronized(posts) { posts.firstOrNull { it["id"].asString == id } }
        return if (post != null) json(200, post) else error(404, "rest_post_invalid_id", "Invalid post ID.")
    }

    private fun listCategories(search: String?) =
        json(200, array(categories.filter { search == null || it["name"].asString.contains(search, true) }))

    private fun listComments(url: HttpUrl): MockResponse {
        val post = url.queryParameter("post")
        val found = synchronized(comments) {
            comments.filter { post == null || it["post"].asString == post }.sortedByDescending { it["date"].asString }
        }
        val page = url.queryParameter("page")?.toIntOrNull() ?: 1
        // Unlike WordPress, this comment listing sends no X-WP-Total or X-WP-TotalPages headers
        // and never rejects an out-of-range page.
        return json(200, array(found.drop((page - 1) * perPage(url)).take(perPage(url))))
    }

    private fun addComment(body: String): MockResponse {
        val form = body.split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val postId = form["post"]?.toIntOrNull()
        if (postId == null || synchronized(posts) { posts.none { it["id"].asInt == postId } }) {
            return error(400, "rest_comment_invalid_post_id", "Sorry, you are not allowed to create this comment without a post.")
        }
        if (form["content"].isNullOrBlank()) return error(400, "rest_comment_content_invalid", "Invalid comment content.")
        val comment = JsonObject()
        synchronized(comments) {
            comment.addProperty("id", (comments.maxOfOrNull { it["id"].asInt } ?: 0) + 1)
            comment.addProperty("post", postId)
            comment.addProperty("parent", 0)
            comment.addProperty("date", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date()))
            comment.addProperty("author_name", form["author_name"].orEmpty())
            comment.add("content", JsonObject().apply { addProperty("rendered", "<p>${form["content"]}</p>\n") })
            comments.add(comment)
        }
        return json(201, comment)
    }

    /**
     * A per_page below 1 is raised to 1 and large values are not capped, whereas WordPress rejects
     * per_page outside 1 to 100 with a 400 error.
     */
    private fun perPage(url: HttpUrl) = (url.queryParameter("per_page")?.toIntOrNull() ?: 10).coerceAtLeast(1)

    private fun rendered(post: JsonObject, field: String) =
        post[field]?.asJsonObject?.get("rendered")?.asString.orEmpty().lowercase()

    private fun array(items: List<JsonObject>) = JsonArray().apply { items.forEach { add(it) } }

    private fun error(status: Int, code: String, message: String) = json(status, JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        add("data", JsonObject().apply { addProperty("status", status) })
    })

    private fun json(status: Int, body: JsonElement) = MockResponse()
        .setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=UTF-8")
        .setBody(gson.toJson(body).replace("{base}", baseUrl))
}
