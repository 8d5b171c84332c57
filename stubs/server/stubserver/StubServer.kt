// Stand-in for the app's back-end REST API: every endpoint of LoginService and MineService (same paths, the
// query / form / multipart inputs Retrofit sends), answering {"code","msg","data"} computed from what it was sent
// and what it keeps in memory. Settings (app configuration, withdraw grades, VIP levels, ad rewards) come from
// server_config.json (stubs/data, on the class path). Start in-process: StubServer().start(0).baseUrl
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.Locale
import kotlin.random.Random

/** 一个账号：登录名/密码、资料、金币、提现绑定、代理与会员 */
class User(val uid: Long, var loginname: String, var password: String, val inviteCode: String) {
    var nickname = "用户$uid"
    var mobile = ""
    var sex = 0
    var avatar = ""
    var openid: String? = null
    var personalCoin = 0
    var teamCoin = 0
    var agentUid: Long? = null
    var alipayName = ""
    var alipayAccount = ""
    var bank: Map<String, String>? = null
    var vipLevel = 0
    var vipName = ""
    var vipEnd = ""
    var vipBought = false
    val coin get() = personalCoin + teamCoin
}

class AdOrder(val orderNo: String, val uid: Long, val signType: String, val taskId: String, val ecpm: Int) {
    var sdkType: String? = null
    var sdkName: String? = null
    var rewarded = false
}

class VipOrder(val outTradeNo: String, val uid: Long, val levelId: Int, val amount: String) { var paid = false }
class Withdrawal(val uid: Long, val amount: String, val type: String, val coins: Int)

/** An answer with a non-zero code: the handler stops and the message goes back to the app. */
class Fail(val code: Int, msg: String) : Exception(msg)

class Req(val params: Map<String, String>, val files: Map<String, ByteArray>, val user: User?) {
    operator fun get(k: String) = params[k].orEmpty()
    val me get() = user ?: throw Fail(StubServer.RELOGIN, "登录已过期，请重新登录")
}

class StubServer(val data: JsonObject = loadData()) {
    companion object {
        /** 未登录 / token 无效：BaseReqManager 据此清除 token 并回到登录页 */
        const val RELOGIN = 1005
        const val ERROR = 1
        fun loadData(): JsonObject = (StubServer::class.java.getResourceAsStream("/server_config.json")
            ?: File("stubs/data/server_config.json").inputStream()).reader().use { JsonParser.parseReader(it).asJsonObject }
    }

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var server: HttpServer? = null
    val baseUrl get() = "http://127.0.0.1:${server!!.address.port}/"

    // State, readable by tests (read it while no request runs, or under synchronized(server)).
    val users = mutableListOf<User>()
    val tokens = mutableMapOf<String, Long>()
    /** mobile → last SMS code sent (and printed); removed once used */
    val smsCodes = mutableMapOf<String, String>()
    /** WeChat auth code → openid; a code not listed stands for openid "wx_<code>". A code works once. */
    val wxCodes = mutableMapOf<String, String>()
    val usedWxCodes = mutableSetOf<String>()
    val nonces = mutableMapOf<String, Long>()
    val adOrders = mutableMapOf<String, AdOrder>()
    val vipOrders = mutableMapOf<String, VipOrder>()
    val withdrawals = mutableListOf<Withdrawal>()
    val avatars = mutableMapOf<Long, ByteArray>()
    private var seq = 0L

    fun start(port: Int = 0): StubServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { ex -> synchronized(this@StubServer) { handle(ex) } }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    fun user(uid: Long?) = users.firstOrNull { it.uid == uid }
    fun userByName(loginname: String) = users.firstOrNull { it.loginname == loginname && loginname.isNotEmpty() }
    /** Creates a signed-in account directly, as a registration would (for tests and the start command). */
    fun register(name: String, pwd: String, invite: String = "") = newUser(name, pwd, invite).also { loginData(it) }
    fun tokenOf(u: User) = tokens.entries.firstOrNull { it.value == u.uid }?.key

    /** The Alipay / WeChat payment notice: marks a VIP order paid and grants its level. */
    @Synchronized
    fun payVipOrder(outTradeNo: String) {
        val o = vipOrders.getValue(outTradeNo).apply { paid = true }
        val lv = vipLevels().first { it["id"].asInt == o.levelId }
        user(o.uid)!!.apply {
            vipLevel = o.levelId; vipName = lv["name"].asString; vipBought = true
            vipEnd = LocalDate.now().plusDays(lv["days"].asLong).toString()
        }
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val body = ex.requestBody.readBytes()
        val (params, files) = parse(ex, body)
        val token = ex.requestHeaders.getFirst("token")?.takeIf { it.isNotEmpty() } ?: params["token"]
        if (path.startsWith("avatar/") || path.startsWith("static/")) {
            // static/<name>: a file of stubs/data (class path), e.g. the group QR placeholder
            val img = if (path.startsWith("static/")) StubServer::class.java.getResourceAsStream("/" + path.removePrefix("static/"))?.use { it.readBytes() }
            else avatars[path.removePrefix("avatar/").toLongOrNull()]
            ex.sendResponseHeaders(if (img == null) 404 else 200, if (img == null) -1 else img.size.toLong())
            img?.let { ex.responseBody.write(it) }
            ex.close()
            return
        }
        val route = routes[path]
        val answer = if (route == null) null else try {
            mapOf("code" to 0, "msg" to "请求成功", "data" to route(Req(params, files, user(token?.let { tokens[it] }))))
        } catch (f: Fail) {
            mapOf("code" to f.code, "msg" to f.message)
        }
        val out = (answer?.let { gson.toJson(it) } ?: "").toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(if (answer == null) 404 else 200, out.size.toLong())
        ex.responseBody.write(out)
        ex.close()
    }

    private fun parse(ex: HttpExchange, body: ByteArray): Pair<Map<String, String>, Map<String, ByteArray>> {
        val params = mutableMapOf<String, String>()
        val files = mutableMapOf<String, ByteArray>()
        fun form(s: String?) = s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val kv = it.split('=', limit = 2)
            params[URLDecoder.decode(kv[0], "UTF-8")] = URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }
        form(ex.requestURI.rawQuery)
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        if (type.startsWith("application/x-www-form-urlencoded")) form(String(body))
        if (type.startsWith("multipart/form-data")) {
            val boundary = "--" + type.substringAfter("boundary=").trim('"')
            // ISO-8859-1 maps bytes 1:1, so file parts keep their bytes.
            String(body, Charsets.ISO_8859_1).split(boundary).drop(1).filter { !it.startsWith("--") }.forEach { part ->
                val head = part.substringBefore("\r\n\r\n")
                val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
                if (head.contains("filename=")) files[name] = content else params[name] = String(content, Charsets.UTF_8)
            }
        }
        return params to files
    }

    private fun fail(msg: String): Nothing = throw Fail(ERROR, msg)
    private fun check(ok: Boolean, msg: String) { if (!ok) fail(msg) }
    private fun next() = ++seq
    private fun config() = data["movieAd"].asJsonObject
    private fun vipLevels() = data["vip_levels"].asJsonArray.map { it.asJsonObject }
    private fun strings(key: String) = data[key].asJsonArray.map { it.asString }
    private fun rate() = data["coin_rate"].asInt
    private fun isMobile(s: String) = Regex("1\\d{10}").matches(s)
    private fun money(coins: Int) = "%.2f".format(Locale.ROOT, coins.toDouble() / rate())

    private fun checkPassword(pwd: String, pwd2: String) {
        check(pwd.length in 6..20, "密码长度为6-20位")
        check(pwd == pwd2, "两次输入密码不一致")
    }

    /** Uses up the SMS code last sent to the mobile. */
    private fun useSmsCode(mobile: String, code: String) {
        check(code.isNotEmpty(), "请输入验证码")
        check(smsCodes[mobile] == code, "验证码错误")
        smsCodes.remove(mobile)
    }

    private fun newUser(loginname: String, password: String, inviteCode: String): User {
        val uid = 10000 + users.size.toLong() + 1
        val code = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
        return User(uid, loginname, password, code).also { u ->
            users.findLast { it.inviteCode == inviteCode.uppercase() }?.let { u.agentUid = it.uid }
            users += u
        }
    }

    private fun loginData(u: User): Map<String, Any> {
        val token = "T" + next() + Random.nextLong(1L shl 40).toString(36)
        tokens[token] = u.uid
        return mapOf("token" to token, "invite_code" to u.inviteCode, "nickname" to u.nickname, "mobile" to u.mobile)
    }

    private fun openid(code: String): String {
        check(code.isNotEmpty() && code !in usedWxCodes, "微信授权码无效")
        usedWxCodes += code
        return wxCodes[code] ?: "wx_$code"
    }

    private fun userInfo(u: User) = mapOf(
        "uid" to u.uid, "nickname" to u.nickname, "avatar" to u.avatar, "mobile" to u.mobile, "sex" to u.sex,
        "level" to 1 + u.coin / (rate() * 10), "inviteCode" to u.inviteCode, "inviteurl" to "${baseUrl}invite?code=${u.inviteCode}",
        "coin" to u.coin, "personalCoin" to u.personalCoin, "teamCoin" to u.teamCoin,
        "personalWithdrawPrice" to money(u.coin), "alipayAccountName" to u.alipayName, "alipayAccount" to u.alipayAccount,
        "levelEndTime" to u.vipEnd, "movieLevelName" to u.vipName, "movie_level" to u.vipLevel,
        "bindType" to data["bind_type"].asLong, "bindStatus" to if (u.agentUid == null) 0L else 1L
    )

    private fun absolute(url: String) = if (url.isEmpty() || url.startsWith("http")) url else baseUrl + url

    private val routes: Map<String, (Req) -> Any?> = mapOf(
        "game/index/sendSms" to { r ->
            check(isMobile(r["mobile"]), "手机号格式不正确")
            val code = (100000 + Random.nextInt(900000)).toString()
            smsCodes[r["mobile"]] = code
            println("[StubServer] 短信验证码 ${r["mobile"]}: $code")
            null
        },
        // Register and login share this path: the register form also sends pwd2 (and code/mobile with SMS on).
        "game/wechat/login" to { r ->
            val name = r["loginname"]
            check(name.isNotEmpty(), "请输入账号")
            if (r.params.containsKey("pwd2")) {
                check(userByName(name) == null, "该账号已注册")
                checkPassword(r["password"], r["pwd2"])
                if (config()["sms_status"].asString == "1") useSmsCode(r["mobile"].ifEmpty { name }, r["code"])
                val u = newUser(name, r["password"], r["invite_code"])
                u.mobile = r["mobile"].ifEmpty { if (isMobile(name)) name else "" }
                loginData(u)
            } else {
                val u = userByName(name) ?: fail("账号不存在")
                check(u.password == r["password"], "密码错误")
                loginData(u)
            }
        },
        "game/wechat/getToken" to { r ->
            val id = openid(r["code"])
            val u = users.firstOrNull { it.openid == id }
                ?: newUser("", "", r["invite_code"]).apply { openid = id; nickname = "微信用户$uid" }
            loginData(u)
        },
        "game/user/bing_we_check" to { r ->
            val me = r.me
            val id = openid(r["code"])
            check(users.none { it.openid == id && it !== me }, "该微信已绑定其他账号")
            me.openid = id
            loginData(me)
        },
        "game/index/resetPwd" to { r ->
            val u = users.firstOrNull { it.mobile == r["mobile"] || it.loginname == r["mobile"] } ?: fail("该手机号未注册")
            checkPassword(r["new_pwd"], r["new_pwd2"])
            useSmsCode(r["mobile"], r["code"])
            u.password = r["new_pwd"]
            null
        },
        "game/Agent/bindAgent" to { r ->
            val me = r.me
            val agent = users.firstOrNull { it.inviteCode == r["invite_code"].uppercase() } ?: fail("邀请码不存在")
            check(agent !== me, "不能绑定自己的邀请码")
            check(me.agentUid == null, "已绑定邀请人")
            me.agentUid = agent.uid
            null
        },
        "game/user/getUserinfo" to { r -> userInfo(r.me) },
        "game/user/updateInfo" to { r ->
            val me = r.me
            val changed = mutableMapOf<String, Any>()
            if (r.params.containsKey("pwd")) {
                check(r["pwd2"] == me.password, "原密码错误")
                checkPassword(r["pwd"], r["pwd"])
                me.password = r["pwd"]; changed["pwd"] = "******"
            }
            if (r.params.containsKey("mobile")) {
                check(isMobile(r["mobile"]), "手机号格式不正确")
                me.mobile = r["mobile"]; changed["mobile"] = me.mobile
            }
            if (r.params.containsKey("nickname")) {
                check(r["nickname"].length in 1..16, "昵称长度为1-16个字")
                me.nickname = r["nickname"]; changed["nickname"] = me.nickname
            }
            if (r.params.containsKey("sex")) { me.sex = r["sex"].toIntOrNull() ?: 0; changed["sex"] = me.sex }
            r.files.values.firstOrNull()?.let {
                check(it.isNotEmpty(), "图片上传失败")
                avatars[me.uid] = it
                me.avatar = "${baseUrl}avatar/${me.uid}?v=${next()}"; changed["avatar"] = me.avatar
            }
            check(changed.isNotEmpty(), "没有要修改的内容")
            changed
        },
        "game/user/getAccountLog" to { r ->
            val me = r.me
            mapOf("alipay" to mapOf("account" to me.alipayAccount, "name" to me.alipayName),
                "is_open_alipay" to data["is_open_alipay"].asInt, "is_open_weixin" to data["is_open_weixin"].asInt)
        },
        "game/user/bindAlipay" to { r ->
            val me = r.me
            check(r["account_name"].isNotEmpty(), "请输入支付宝姓名")
            check(r["account"].isNotEmpty(), "请输入支付宝帐号")
            me.alipayName = r["account_name"]; me.alipayAccount = r["account"]
            null
        },
        "game/user/bindBank" to { r ->
            val me = r.me
            val keys = listOf("realname", "card_number", "bank", "sub_branch")
            check(keys.all { r[it].isNotEmpty() }, "请填写完整的银行卡信息")
            check(Regex("\\d{12,19}").matches(r["card_number"]), "银行卡号格式不正确")
            me.bank = keys.associateWith { r[it] }
            null
        },
        "game/index/getGrade" to { r -> r.me; mapOf("grade_list" to strings("grade_list"), "withdraw_type" to strings("withdraw_type")) },
        "game/Withdraw/withdraw" to { r ->
            val me = r.me
            val amount = r["coin"]
            check(amount in strings("grade_list"), "请选择提现金额")
            when (r["withdraw_type"]) {
                "alipay" -> check(me.alipayAccount.isNotEmpty(), "请先绑定支付宝")
                "weixin" -> check(me.openid != null, "请先绑定微信")
                "bank" -> check(me.bank != null, "请先绑定银行卡")
                else -> fail("请选择提现方式")
            }
            val coins = Math.round(amount.toDouble() * rate()).toInt()
            check(coins <= me.coin, "余额不足")
            val fromPersonal = minOf(coins, me.personalCoin)
            me.personalCoin -= fromPersonal
            me.teamCoin -= coins - fromPersonal
            withdrawals += Withdrawal(me.uid, amount, r["withdraw_type"], coins)
            null
        },
        "game/index/getNovel" to { _ -> data["novel"] },
        "game/movie_level/getList" to { r ->
            val first = if (r.user?.vipBought == true) 0 else 1
            mapOf("level" to vipLevels().map {
                mapOf("id" to it["id"].asInt, "name" to it["name"].asString, "price" to it["price"].asString,
                    "first_price" to it["first_price"].asString, "first_status" to first)
            })
        },
        "game/callback/getOrderNo" to { r ->
            val pre = "N" + next() + Random.nextInt(100000)
            nonces[pre] = r.me.uid
            mapOf("pre_order_no" to pre)
        },
        "game/callback/createOrder" to { r ->
            val me = r.me
            check(nonces.remove(r["pre_order_no"]) == me.uid, "订单号无效")
            val reward = data["ad_reward"].asJsonObject[r["sign_type"]]?.asInt ?: fail("任务类型错误")
            check(r["sign_type"] != "2" || r["task_id"].isNotEmpty(), "任务不存在")
            val o = AdOrder("AD" + next() + Random.nextInt(100000), me.uid, r["sign_type"], r["task_id"], reward)
            adOrders[o.orderNo] = o
            val c = config()
            mapOf("order_no" to o.orderNo, "priority" to "1", "sigmob_app_id" to c["adc_sigmob_app_id"].asString,
                "sigmob_reward_ad_id" to listOf(c["adc_sigmob_reward_ad_id"].asString, c["adc_sigmob_reward_ad_id_second"].asString),
                "user_id" to me.uid)
        },
        "game/ad/setAdIncome" to { r ->
            val o = adOrders[r["order_no"]]?.takeIf { it.uid == r.me.uid } ?: fail("订单不存在")
            o.sdkType = r["sdk_type"]; o.sdkName = r["sdk_name"]
            "上报成功"
        },
        // The ad has been watched: the order's reward is credited once (and the inviter's team share).
        "game/ad/getEcpmInfo" to { r ->
            val me = r.me
            val o = adOrders[r["order_no"]]?.takeIf { it.uid == me.uid } ?: fail("订单不存在")
            if (!o.rewarded) {
                o.rewarded = true
                me.personalCoin += o.ecpm
                user(me.agentUid)?.let { it.teamCoin += o.ecpm * data["team_share_percent"].asInt / 100 }
            }
            mapOf("ecpm" to o.ecpm.toString())
        },
        // The update fields are blanked when the app's version code is already the latest.
        "game/index/movieAd" to { r ->
            config().deepCopy().apply {
                val latest = this["app_version"].asString.toIntOrNull() ?: 0
                if ((r["app_version"].toIntOrNull() ?: 0) >= latest) { addProperty("upload_apk", ""); addProperty("app_version", "") }
                listOf("upload_apk", "game_qq_group").forEach { addProperty(it, absolute(this[it].asString)) }
            }
        },
        "game/movie_level/createOrder" to { r ->
            val me = r.me
            check(r["pay_type"] in listOf("alipay", "wxpay"), "请选择支付方式")
            val lv = vipLevels().firstOrNull { it["id"].asString == r["level_id"] } ?: fail("会员等级不存在")
            val amount = lv[if (me.vipBought) "price" else "first_price"].asString
            val o = VipOrder("VIP" + next() + Random.nextInt(100000), me.uid, lv["id"].asInt, amount)
            // The order only waits here: it becomes paid, and the level is granted, only when
            // payVipOrder is called, because no Alipay or WeChat Pay notice reaches this server.
            vipOrders[o.outTradeNo] = o
            "out_trade_no=${o.outTradeNo}&pay_type=${r["pay_type"]}&total_amount=$amount&subject=${lv["name"].asString}"
        },
    )
}

fun main(args: Array<String>) {
    val server = StubServer().start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    println("[StubServer] listening on ${server.baseUrl}")
}
