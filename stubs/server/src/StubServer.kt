/*
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on this machine (the
 * JDK's HttpServer and Gson). Its state comes from stubs/server/data.json and changes with the
 * requests. It answers the signed form posts to api/v1.app by their module and method, takes
 * uploads at api/c1.uploadmultipartfile/index and serves them back, and tells the newest release
 * at update/latest. Orders are never paid here: no payment ever reaches it.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=stubs.server.StubServerKt -Dexec.classpathScope=test [-Dbianjie.port=8086]
 */
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

class StubServer(dataFile: File, port: Int = 0) {
    /** The whole state: settings, catalogue and users, as in data.json. */
    val data: JsonObject = JsonParser().parse(dataFile.readText(Charsets.UTF_8)).asJsonObject
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val uploads: File = Files.createTempDirectory("bianjie-uploads").toFile()
    private val codes = HashMap<String, String>()
    private val random = Random()
    private var serial = 0

    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    init {
        http.createContext("/api/v1.app") { ex -> respond(ex, operation(form(ex))) }
        http.createContext("/api/c1.uploadmultipartfile/index") { ex -> respond(ex, upload(ex)) }
        http.createContext("/uploads/") { ex -> serveUpload(ex) }
        http.createContext("/update/latest") { ex -> respond(ex, data["update"]) }
    }

    fun start(): StubServer = apply { http.start() }

    fun stop() = http.stop(0)

    private fun form(ex: HttpExchange): Map<String, String> =
        ex.requestBody.readBytes().toString(Charsets.UTF_8).split("&").filter { it.contains("=") }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun respond(ex: HttpExchange, body: JsonElement?) {
        val bytes = Gson().toJson(body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json;charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun signOf(fields: Map<String, String>) =
        md5(fields.filterKeys { it != "sign" }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=" + str(data, "signKey"))

    private fun reply(errcode: String, msg: String, data: JsonElement? = null, extra: JsonObject.() -> Unit = {}) = JsonObject().apply {
        addProperty("errcode", errcode)
        addProperty("msg", msg)
        if (data != null) add("data", data)
        extra()
    }

    private fun ok(msg: String, data: JsonElement? = null, extra: JsonObject.() -> Unit = {}) = reply("200", msg, data, extra)

    private fun str(o: JsonObject, key: String): String = o[key]?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        for ((k, v) in pairs) when (v) {
            is JsonElement -> add(k, v)
            is Number -> addProperty(k, v)
            null -> {}
            else -> addProperty(k, v.toString())
        }
    }

    private val users: JsonArray get() = data.getAsJsonArray("users")

    private fun userBy(key: String, value: String?): JsonObject? =
        if (value.isNullOrEmpty()) null else users.map { it.asJsonObject }.firstOrNull { str(it.getAsJsonObject("info"), key) == value }

    private fun page(list: JsonArray, p: Map<String, String>): JsonArray {
        val limit = p["limit"]?.toIntOrNull() ?: 10
        val from = ((p["page"]?.toIntOrNull() ?: 1) - 1) * limit
        return JsonArray().apply { list.drop(from).take(limit).forEach { add(it) } }
    }

    private fun now(pattern: String) = SimpleDateFormat(pattern).format(Date())

    private fun operation(p: Map<String, String>): JsonObject {
        if (p["sign"] != signOf(p)) return reply("401", "签名错误")
        val op = "${p["module"]}.${p["method"]}"
        return when (op) {
            "user.login" -> login(p)
            "user.authLogin" -> authLogin(p)
            "user.sendCode" -> sendCode(p)
            "user.bindAuthRegister" -> bind(p)
            "Article.catList" -> ok("ok", obj("list_info" to data["categories"]))
            "Article.articleList" -> ok("ok", obj("article_list" to JsonArray().apply {
                data.getAsJsonArray("articles").filter { str(it.asJsonObject, "cat_id") == p["cat_id"] }.forEach { add(it) }
            }))
            "Article.share" -> share(p["id"])
            else -> {
                val user = userBy("unionid", p["unionid"]) ?: userBy("user_id", p["user_id"]) ?: return reply("403", "用户不存在")
                userOperation(op, user, p)
            }
        }
    }

    private fun userOperation(op: String, user: JsonObject, p: Map<String, String>): JsonObject = when (op) {
        "user.getHome" -> ok("ok", obj("user_info" to user.getAsJsonObject("info").deepCopy().apply {
            addProperty("articles", user.getAsJsonArray("articles").size().toString())
        }))
        "user.updateUserInfo" -> updateUserInfo(user, p)
        "user.showAds" -> ok("ok", user["ads"])
        "user.saveAds" -> {
            val ads = user.getAsJsonObject("ads")
            for (k in listOf("is_show_top", "top_ads_src", "top_ads_url", "is_show_bottom", "bottom_ads_src", "bottom_ads_url")) ads.addProperty(k, p[k] ?: "")
            ok("保存成功")
        }
        "user.userFeedback" -> if (p["feedback"].isNullOrBlank()) reply("400", "请填写反馈内容") else {
            user.getAsJsonArray("feedback").add(obj("feedback" to p["feedback"], "upload_path" to p["upload_path"], "phone" to p["phone"], "time" to now("yyyy-MM-dd HH:mm:ss")))
            ok("提交成功，感谢您的反馈")
        }
        "user.getArticleList" -> ok("ok", page(user.getAsJsonArray("articles"), p))
        "user.deleteArc" -> {
            val list = user.getAsJsonArray("articles")
            val found = list.firstOrNull { str(it.asJsonObject, "id") == p["article_id"] }
            if (found == null) reply("404", "文章不存在") else { list.remove(found); ok("删除成功") }
        }
        "user.getProfits" -> ok("ok", obj("profit_list" to page(JsonArray().apply {
            user.getAsJsonArray("profits").filter { str(it.asJsonObject, "level") == p["level"] }.forEach { add(it) }
        }, p)))
        "user.getReward" -> ok("ok", page(user.getAsJsonArray("rewards"), p))
        "user.showInvited" -> ok("ok", obj("users_list" to page(user.getAsJsonArray("invited"), p)))
        "Getzzbao.getBaoLog" -> ok("ok", user["baoLog"])
        "pay.packagePrice" -> ok("ok", obj("package_info" to JsonArray().apply {
            data.getAsJsonArray("packages").filter { str(it.asJsonObject, "vip_type") == p["vip_type"] }.forEach { add(it) }
        }))
        "pay.getOrderInfo" -> orderInfo(user, p)
        "pay.weixinpay" -> weixinPay(user, p)
        else -> reply("404", "未知操作 $op")
    }

    private fun login(p: Map<String, String>): JsonObject {
        val user = userBy("phone", p["phone"])
        if (user == null || str(user, "password") != p["password"]) return reply("400", "账号或密码错误")
        val info = user.getAsJsonObject("info")
        return ok("登录成功", obj("is_binded" to 1, "user_id" to str(info, "user_id"), "unionid" to str(info, "unionid")))
    }

    private fun authLogin(p: Map<String, String>): JsonObject {
        val user = users.map { it.asJsonObject }.firstOrNull { str(it, "wxUnionid") == p["unionid"] } ?: userBy("unionid", p["unionid"])
            ?: return ok("ok", obj("is_binded" to 0, "user_id" to "", "unionid" to (p["unionid"] ?: "")))
        val info = user.getAsJsonObject("info")
        return ok("登录成功", obj("is_binded" to 1, "user_id" to str(info, "user_id"), "unionid" to str(info, "unionid")))
    }

    private fun sendCode(p: Map<String, String>): JsonObject {
        val phone = p["phone"]
        if (phone.isNullOrEmpty()) return reply("400", "请输入手机号")
        val code = (100000 + random.nextInt(900000)).toString()
        codes[phone] = code
        // No text message goes out from this stub. The code only reaches this server's console,
        // and has to be read there to finish user.bindAuthRegister.
        println("[sms] $phone: 您的验证码是 $code")
        return ok("发送成功")
    }

    /** The code sent to the phone binds WeChat to its account, or registers a new one. */
    private fun bind(p: Map<String, String>): JsonObject {
        val phone = p["phone"] ?: ""
        if (phone.isEmpty() || codes[phone] == null || codes[phone] != p["verify_code"]) return reply("400", "验证码错误")
        codes.remove(phone)
        val user = userBy("phone", phone) ?: newUser(p).also { users.add(it) }
        user.addProperty("wxUnionid", p["unionid"] ?: "")
        user.addProperty("openid", p["openid"] ?: "")
        val info = user.getAsJsonObject("info")
        return ok("绑定成功", obj("user_id" to str(info, "user_id"))) { addProperty("unionid", str(info, "unionid")) }
    }

    private fun newUser(p: Map<String, String>): JsonObject {
        val id = (users.maxOfOrNull { str(it.asJsonObject.getAsJsonObject("info"), "user_id").toIntOrNull() ?: 0 } ?: 1000) + 1
        val info = JsonObject()
        for (k in listOf("user_name", "remarks", "weixin", "school", "company", "profile", "resoure_advantage", "needs_information", "qrcode_src",
            "promotionpic_with_qrcode", "upload_ads_img", "viewed_times", "shared_times", "articles", "invited_vips", "invited_orders", "reward_count", "qq", "email")) {
            info.addProperty(k, "")
        }
        info.addProperty("unionid", p["unionid"] ?: "u$id")
        info.addProperty("user_id", id.toString())
        info.addProperty("full_user_id", "BJ$id")
        info.addProperty("phone", p["phone"])
        info.addProperty("head_img", p["headimgurl"] ?: "")
        info.addProperty("sex", p["sex"] ?: "0")
        info.addProperty("status", 1)
        for (k in listOf("is_vip", "is_saleman", "is_beggar_vip")) info.addProperty(k, "0")
        info.addProperty("invited_code", "INV$id")
        info.add("member_type_years", obj("label" to "普通会员", "years" to ""))
        info.add("scroll_banners", JsonArray())
        info.add("vip_banners", JsonArray())
        val ads = obj("id" to id, "user_id" to id, "add_date" to now("yyyy-MM-dd"), "is_verify" to "0", "is_show_top" to "0", "top_ads_src" to "",
            "top_ads_url" to "", "is_show_bottom" to "0", "bottom_ads_src" to "", "bottom_ads_url" to "")
        return obj("password" to (p["password"] ?: ""), "info" to info, "ads" to ads).apply {
            for (k in listOf("articles", "profits", "rewards", "invited", "baoLog", "orders", "feedback")) add(k, JsonArray())
        }
    }

    private fun updateUserInfo(user: JsonObject, p: Map<String, String>): JsonObject {
        val fields = listOf("user_name", "weixin", "qq", "phone", "company", "email", "sex", "head_img", "upload_ads_img",
            "profile", "resoure_advantage", "needs_information")
        val changes = p.filterKeys { it in fields || it == "password" }
        if (changes.isEmpty()) return reply("400", "没有要修改的内容")
        val password = changes["password"]
        if (password != null && password.length !in 6..20) return reply("400", "密码长度为6-20位")
        for ((k, v) in changes) if (k == "password") user.addProperty(k, v) else user.getAsJsonObject("info").addProperty(k, v)
        return ok("修改成功")
    }

    private fun share(id: String?): JsonObject {
        val all = data.getAsJsonArray("articles") + users.flatMap { it.asJsonObject.getAsJsonArray("articles") }
        val article = all.map { it.asJsonObject }.firstOrNull { str(it, "id") == id } ?: return reply("404", "文章不存在")
        return ok("ok", obj("id" to str(article, "id"), "title" to str(article, "title"), "cover" to str(article, "cover"),
            "content" to str(article, "content"), "url" to str(article, "view_url")))
    }

    /** The user's unpaid order for the package, made anew once fifteen minutes have passed. */
    private fun orderInfo(user: JsonObject, p: Map<String, String>): JsonObject {
        val pack = data.getAsJsonArray("packages").map { it.asJsonObject }.firstOrNull { str(it, "pay_id") == p["pay_id"] }
            ?: return reply("404", "套餐不存在")
        val orders = user.getAsJsonArray("orders")
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val open = orders.map { it.asJsonObject }.lastOrNull {
            str(it, "pay_id") == p["pay_id"] && str(it, "pay_status") == "0" &&
                System.currentTimeMillis() - format.parse(str(it, "create_time")).time < 15 * 60 * 1000
        }
        val order = open ?: obj("order_sn" to "BJ" + now("yyyyMMddHHmmss") + (++serial), "pay_id" to p["pay_id"], "label" to str(pack, "label"),
            "total_needpay" to str(pack, "price"), "origin_needpay" to str(pack, "origin_price"), "create_time" to format.format(Date()),
            "imgs" to data["orderImages"], "pay_status" to "0", "is_upgrade" to (p["is_upgrade"] ?: "0")).also { orders.add(it) }
        return ok("ok", obj("order_info" to order))
    }

    /** The parameters WeChat needs to pay the order; paying itself never reaches this server. */
    private fun weixinPay(user: JsonObject, p: Map<String, String>): JsonObject {
        val order = user.getAsJsonArray("orders").map { it.asJsonObject }.firstOrNull { str(it, "order_sn") == p["order_sn"] }
            ?: return reply("404", "订单不存在")
        if (str(order, "pay_status") != "0") return reply("400", "订单已支付")
        // The prepayid is made up here rather than issued by WeChat Pay's unified order, so the
        // WeChat app cannot complete a payment with these parameters.
        val req = sortedMapOf("appid" to str(data, "wxAppId"), "partnerid" to str(data, "wxPartnerId"),
            "prepayid" to "wx" + now("yyyyMMddHHmmss") + random.nextInt(1000000), "noncestr" to md5(p["order_sn"] + random.nextLong()).take(16),
            "timestamp" to (System.currentTimeMillis() / 1000).toString(), "package" to "Sign=WXPay")
        val result = obj(*req.filterKeys { it != "package" }.toList().toTypedArray())
        result.addProperty("sign", signOf(req).uppercase())
        return ok("ok", result)
    }

    private fun upload(ex: HttpExchange): JsonObject {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return reply("400", "不是文件上传")
        val body = String(ex.requestBody.readBytes(), Charsets.ISO_8859_1)
        var sign: String? = null
        val save = JsonArray()
        val succ = JsonArray()
        for (part in body.split("--$boundary").drop(1).dropLast(1)) {
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            val filename = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)?.trim()
            if (name == "sign") sign = content
            if (filename != null) {
                val stored = "${System.nanoTime()}_${File(filename).name}"
                File(uploads, stored).writeBytes(content.toByteArray(Charsets.ISO_8859_1))
                save.add("uploads/$stored")
                succ.add(url + "uploads/$stored")
            }
        }
        if (sign != str(data, "uploadSecret")) return reply("401", "签名错误")
        if (save.size() == 0) return reply("400", "没有上传文件")
        return ok("上传成功", obj("save" to save, "succ" to succ))
    }

    private fun serveUpload(ex: HttpExchange) {
        val file = File(uploads, ex.requestURI.path.substringAfterLast('/'))
        if (!file.isFile) {
            ex.sendResponseHeaders(404, -1)
            ex.close()
            return
        }
        ex.responseHeaders.add("Content-Type", "image/" + file.extension.ifEmpty { "jpeg" })
        ex.sendResponseHeaders(200, file.length())
        ex.responseBody.use { it.write(file.readBytes()) }
    }
}

fun main() {
    val server = StubServer(File("stubs/server/data.json"), System.getProperty("bianjie.port", "8086").toInt()).start()
    println("stand-in server at ${server.url} (run the app with -Dbianjie.server=${server.url})")
    Thread.currentThread().join()
}
