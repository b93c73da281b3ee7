// Stand-in for the app's backend data: users, classes, effects, keywords, notices, goods and orders kept in memory.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import stub.backend.BackendServer.ApiError;
import stub.backend.BackendServer.Req;
import stub.backend.BackendServer.Route;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] TOP_CLASSES = {"购物车", "赠送", "倒计时", "立即付款", "摇铃", "互动", "欢迎", "感谢", "点赞", "关注", "加群", "售后"};
    private static final String[] CHILD_CLASSES = {"动画", "大动画", "音效"};
    private static final String[] PENDANT_CLASSES = {"节日", "装饰", "文字"};
    private static final String AXES = "ABCDEFGH";
    private static final int KEYWORD_QUOTA = 20, SUBTITLE_MINUTES = 60;

    static class User {
        String id, phone, password, token;
        int keywordQuota = KEYWORD_QUOTA, subtitleMinutes = SUBTITLE_MINUTES;
    }

    static class Clazz {
        int id;
        String name;
        List<Clazz> children = new ArrayList<>();

        Clazz(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static class Effect {
        int id;
        String coverUrl, fileUrl, audioFileUrl, fileName, milliSecond, axis;
        int status, classifyId;
        String userId = "0";
        transient long created = System.currentTimeMillis();

        Effect withBase(String base) {
            Effect e = GSON.fromJson(GSON.toJson(this), Effect.class);
            e.coverUrl = abs(base, coverUrl);
            e.fileUrl = abs(base, fileUrl);
            e.audioFileUrl = abs(base, audioFileUrl);
            return e;
        }
    }

    static class Keyword {
        String id, keyTerm, userId;
        transient List<Integer> effectIds = new ArrayList<>();
    }

    static class Notice {
        transient int id;
        String type, content, createTime, phoneUrl;
        int number;
    }

    static class Goods {
        int id;
        String goodsNumber, amount;
        transient int type;
    }

    static class Order {
        String orderId, createTime, payAmount, goodsName;
        transient String userId;
        transient boolean paid;
    }

    static class Vo {
        String termId, keyTerm, fileCloudId, userId;
    }

    final Map<String, Route> routes = new HashMap<>();
    final Set<String> tokenChecked = new HashSet<>();
    String version;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByPhone = new LinkedHashMap<>();
    final Map<String, User> usersByToken = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Set<String> activationCodes = new LinkedHashSet<>();
    private final List<Clazz> classes = new ArrayList<>();
    private final Map<Integer, Integer> parentOf = new HashMap<>();
    private final List<Effect> effects = new ArrayList<>();
    private final List<Keyword> keywords = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, Set<Integer>> readNotices = new HashMap<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final List<String> cooperations = new ArrayList<>();
    private final List<Goods> goods = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    final List<byte[]> crashLogs = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 10, nextUserId = 1001;

    Store(String version) {
        this.version = version;
        for (int i = 0; i < 5; i++) {
            activationCodes.add(randomDigits(8));
        }
        seed();
        routes();
    }

    private void seed() {
        String now = now();
        for (int i = 0; i < TOP_CLASSES.length; i++) {
            Clazz top = new Clazz(nextId++, TOP_CLASSES[i]);
            classes.add(top);
            for (int k = 0; k < CHILD_CLASSES.length; k++) {
                Clazz child = addChild(top, CHILD_CLASSES[k]);
                int count = i == 0 && k == 0 ? 12 : 3;
                for (int n = 1; n <= count; n++) {
                    Effect e = seedEffect(child, TOP_CLASSES[i] + CHILD_CLASSES[k] + n);
                    if (k == 0) {
                        e.status = 0;
                        e.fileUrl = "/media/picture.png";
                        e.milliSecond = "3000";
                    } else if (k == 1) {
                        e.status = n % 2 == 1 ? 2 : 4;
                        e.fileUrl = e.status == 2 ? "/media/picture.png" : "/media/effect.svga";
                        e.axis = e.status == 4 ? String.valueOf(AXES.charAt(n % AXES.length())) : "";
                        e.milliSecond = "5000";
                    } else {
                        e.status = 1;
                        e.fileUrl = "";
                        e.audioFileUrl = "/media/sound.wav";
                        e.milliSecond = "1000";
                    }
                }
            }
        }
        Clazz pendants = new Clazz(3, "挂件");
        classes.add(pendants);
        for (String name : PENDANT_CLASSES) {
            Clazz child = addChild(pendants, name);
            for (int n = 1; n <= 3; n++) {
                Effect e = seedEffect(child, "挂件" + name + n);
                e.status = 3;
                e.fileUrl = "/media/picture.png";
                e.milliSecond = "0";
            }
        }
        String[][] builtIn = {{"欢迎", "6"}, {"感谢", "7"}, {"点赞", "8"}, {"关注", "9"}};
        for (String[] b : builtIn) {
            Keyword k = addKeyword(b[0], "0");
            Clazz animate = classes.get(Integer.parseInt(b[1])).children.get(0);
            for (Effect e : effects) {
                if (e.classifyId == animate.id && k.effectIds.size() < 2) {
                    k.effectIds.add(e.id);
                }
            }
        }
        addNotice("0", "欢迎使用直播助手，请妥善保管您的账号。", now, "");
        addNotice("0", "系统将于本周日凌晨维护一小时。", now, "");
        addNotice("1", "新特效上线：欢迎、感谢、点赞动画已更新。", now, "/media/picture.png");
        addNotice("1", "充值字幕时长限时优惠。", now, "");
        addGoods(0, "1", "9.90");
        addGoods(0, "5", "39.90");
        addGoods(0, "10", "69.90");
        addGoods(1, "1", "1.00");
    }

    private Clazz addChild(Clazz parent, String name) {
        Clazz child = new Clazz(nextId++, name);
        parent.children.add(child);
        parentOf.put(child.id, parent.id);
        return child;
    }

    private Effect seedEffect(Clazz clazz, String fileName) {
        Effect e = new Effect();
        e.id = nextId++;
        e.classifyId = clazz.id;
        e.fileName = fileName;
        e.coverUrl = "/media/cover.png";
        e.audioFileUrl = "";
        e.axis = "";
        effects.add(e);
        return e;
    }

    private Keyword addKeyword(String term, String userId) {
        Keyword k = new Keyword();
        k.id = String.valueOf(nextId++);
        k.keyTerm = term;
        k.userId = userId;
        keywords.add(k);
        return k;
    }

    private void addNotice(String type, String content, String time, String phoneUrl) {
        Notice n = new Notice();
        n.id = nextId++;
        n.type = type;
        n.content = content;
        n.createTime = time;
        n.phoneUrl = phoneUrl;
        notices.add(n);
    }

    private void addGoods(int type, String number, String amount) {
        Goods g = new Goods();
        g.id = nextId++;
        g.type = type;
        g.goodsNumber = number;
        g.amount = amount;
        goods.add(g);
    }

    private void route(String path, boolean token, Route route) {
        routes.put(path, route);
        if (token) {
            tokenChecked.add(path);
        }
    }

    private void routes() {
        route("/SoundCard/sendSmsCode", false, r -> sendCode(r, false));
        route("/SoundCard/resetSendSmsCode", false, r -> sendCode(r, true));
        route("/SoundCard/register", false, this::register);
        route("/SoundCard/resetPassword", false, this::resetPassword);
        route("/SoundCard/login", false, this::login);
        route("/SoundCard/loginout", true, r -> {
            usersByToken.remove(r.user.token);
            r.user.token = null;
            r.msg = "已退出登录";
            return null;
        });
        route("/classify/queryClassifyAll", true, r -> classes);
        route("/file/queryByParentIdOrFileName", true, this::queryEffects);
        route("/file/queryByParemtIdForToDays", true, this::latestEffects);
        route("/file/uploadFile", true, this::uploadEffect);
        route("/file/upload", false, r -> {
            byte[] log = r.files.get("file");
            if (log == null) {
                throw new ApiError(500, "没有文件");
            }
            crashLogs.add(log);
            System.out.println("Crash log received: " + r.fileNames.get("file") + ", " + log.length + " bytes");
            return null;
        });
        route("/term/queryTermListByUserId", true, r -> {
            List<Keyword> out = new ArrayList<>();
            for (Keyword k : keywords) {
                if ((k.userId.equals("0") || k.userId.equals(r.user.id)) && k.keyTerm.contains(r.p("keyTerm"))) {
                    out.add(k);
                }
            }
            return out;
        });
        route("/term/queryTermForList", true, r -> {
            List<Effect> out = new ArrayList<>();
            for (int id : visibleKeyword(r, r.p("termId")).effectIds) {
                for (Effect e : effects) {
                    if (e.id == id) {
                        out.add(e.withBase(r.base));
                    }
                }
            }
            return out;
        });
        route("/term/savaForListTerm", true, this::saveKeywords);
        route("/term/updateForListTerm", true, this::updateKeywordEffects);
        route("/msg/querymessageForType", true, this::latestNotices);
        route("/msg/queryMessage", true, r -> {
            List<Notice> out = new ArrayList<>();
            Set<Integer> read = readNotices.computeIfAbsent(r.user.id, id -> new HashSet<>());
            for (int i = notices.size() - 1; i >= 0; i--) {
                Notice n = notices.get(i);
                if (n.type.equals(r.p("type"))) {
                    out.add(noticeOut(n, r.base, 0));
                    read.add(n.id);
                }
            }
            return out;
        });
        route("/feedBack/insertFeedBack", true, r -> {
            if (r.p("content").trim().isEmpty()) {
                throw new ApiError(500, "反馈内容不能为空");
            }
            feedbacks.add(r.user.id + ": " + r.p("content"));
            r.msg = "感谢您的反馈";
            return null;
        });
        route("/Cooperation/insertCooperation", true, r -> {
            cooperations.add(r.p("phoneNumber") + " / " + r.p("wechatNumber") + " / " + r.p("qqNumber") + ": " + r.p("content"));
            r.msg = "提交成功，我们会尽快与您联系";
            return r.msg;
        });
        route("/version/queryVersion", true, r -> {
            Map<String, String> p = new LinkedHashMap<>();
            p.put("version", version);
            p.put("describe", "<p>版本 " + version + "</p><p>修复已知问题。</p>");
            p.put("updateUrl", r.base + "/media/app-" + version + ".apk");
            return Arrays.asList(p);
        });
        route("/goods/queryGoodsByType", true, r -> {
            List<Goods> out = new ArrayList<>();
            for (Goods g : goods) {
                if (String.valueOf(g.type).equals(r.p("type"))) {
                    out.add(g);
                }
            }
            return out;
        });
        route("/order/queryOrderByUserId", true, r -> {
            List<Order> out = new ArrayList<>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                if (orders.get(i).userId.equals(r.user.id)) {
                    out.add(orders.get(i));
                }
            }
            r.msg = out.isEmpty() ? "暂无充值记录" : "成功";
            return out;
        });
        route("/collectFees/queryCfForUser", true, r -> {
            int used = 0;
            for (Keyword k : keywords) {
                if (k.userId.equals(r.user.id)) {
                    used += k.keyTerm.length();
                }
            }
            Map<String, String> time = new HashMap<>();
            time.put("number", r.user.subtitleMinutes / 60 + "小时" + r.user.subtitleMinutes % 60 + "分钟");
            Map<String, String> rest = new HashMap<>();
            rest.put("number", String.valueOf(Math.max(0, r.user.keywordQuota - used)));
            return Arrays.asList(time, rest);
        });
        route("/pay/wechatPayForImage", true, this::wechatPay);
    }

    private Object sendCode(Req r, boolean reset) {
        String phone = r.p("phone");
        if (!phone.matches("\\d{11}")) {
            throw new ApiError(500, "手机号格式不正确");
        }
        if (reset != usersByPhone.containsKey(phone)) {
            throw new ApiError(500, reset ? "该手机号未注册" : "该手机号已注册");
        }
        String code = randomDigits(6);
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        r.msg = "验证码已发送";
        return null;
    }

    private void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            throw new ApiError(500, "验证码错误");
        }
    }

    private Object register(Req r) {
        String phone = r.p("phone");
        if (usersByPhone.containsKey(phone)) {
            throw new ApiError(500, "该手机号已注册");
        }
        checkCode(phone, r.p("code"));
        if (r.p("password").isEmpty()) {
            throw new ApiError(500, "密码不能为空");
        }
        if (!activationCodes.remove(r.p("ac"))) {
            throw new ApiError(500, "激活码无效");
        }
        smsCodes.remove(phone);
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.phone = phone;
        u.password = r.p("password");
        usersByPhone.put(phone, u);
        r.msg = "注册成功";
        return null;
    }

    private Object resetPassword(Req r) {
        String phone = r.p("phone");
        User u = usersByPhone.get(phone);
        if (u == null) {
            throw new ApiError(500, "该手机号未注册");
        }
        checkCode(phone, r.p("code"));
        if (r.p("resetPassword").isEmpty()) {
            throw new ApiError(500, "密码不能为空");
        }
        smsCodes.remove(phone);
        u.password = r.p("resetPassword");
        usersByToken.remove(u.token);
        u.token = null;
        r.msg = "密码已重置";
        return null;
    }

    private Object login(Req r) {
        User u = usersByPhone.get(r.p("userName"));
        if (u == null || !u.password.equals(r.p("passWord"))) {
            throw new ApiError(500, "用户名或密码错误");
        }
        usersByToken.remove(u.token);
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x));
        }
        u.token = token.toString();
        usersByToken.put(u.token, u);
        Map<String, String> info = new LinkedHashMap<>();
        info.put("id", u.id);
        info.put("userName", u.phone);
        info.put("token", u.token);
        r.msg = "登录成功";
        return info;
    }

    private boolean inClass(Effect e, String classifyId) {
        return classifyId.isEmpty() || String.valueOf(e.classifyId).equals(classifyId)
                || String.valueOf(parentOf.get(e.classifyId)).equals(classifyId);
    }

    private boolean visible(Effect e, Req r) {
        return e.userId.equals("0") || e.userId.equals(r.user.id);
    }

    // status filters only searches without a class: EffectDialog sends its own status for every child tab.
    private Object queryEffects(Req r) {
        String classifyId = r.p("classifyId"), status = r.p("status");
        List<Effect> found = new ArrayList<>();
        for (int i = effects.size() - 1; i >= 0; i--) {
            Effect e = effects.get(i);
            if (visible(e, r) && inClass(e, classifyId) && e.fileName.contains(r.p("fileName"))
                    && (!classifyId.isEmpty() || status.isEmpty() || String.valueOf(e.status).equals(status))) {
                found.add(e);
            }
        }
        int pageNum = Math.max(1, parseInt(r.p("pageNum"), 1)), pageSize = Math.max(1, parseInt(r.p("pageSize"), 10));
        List<Effect> list = new ArrayList<>();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(found.size(), pageNum * pageSize); i++) {
            list.add(found.get(i).withBase(r.base));
        }
        Map<String, Object> pager = new LinkedHashMap<>();
        pager.put("list", list);
        pager.put("pages", (found.size() + pageSize - 1) / pageSize);
        return pager;
    }

    private Object latestEffects(Req r) {
        List<Effect> out = new ArrayList<>();
        long since = System.currentTimeMillis() - 24L * 3600 * 1000;
        for (int i = effects.size() - 1; i >= 0; i--) {
            Effect e = effects.get(i);
            if (e.created >= since && visible(e, r) && inClass(e, r.p("classifyId"))) {
                out.add(e.withBase(r.base));
            }
        }
        return out;
    }

    private Object uploadEffect(Req r) {
        if (!r.files.containsKey("file") && !r.files.containsKey("audioFile")) {
            throw new ApiError(500, "没有文件");
        }
        Effect e = new Effect();
        e.id = nextId++;
        e.userId = r.user.id;
        e.classifyId = parseInt(r.p("classifyId"), 0);
        e.status = parseInt(r.p("status"), 0);
        e.axis = r.p("axis");
        e.milliSecond = r.p("milliSecond");
        e.fileName = r.p("fileName");
        e.fileUrl = store(r, "file", e.id);
        e.audioFileUrl = store(r, "audioFile", e.id);
        e.coverUrl = e.fileUrl.matches("(?i).*\\.(png|jpe?g|gif|webp)") ? e.fileUrl : "/media/cover.png";
        effects.add(e);
        r.msg = "上传成功";
        return null;
    }

    private String store(Req r, String part, int id) {
        byte[] data = r.files.get(part);
        if (data == null) {
            return "";
        }
        String original = r.fileNames.get(part);
        int dot = original.lastIndexOf('.');
        String name = "up" + id + "-" + part + (dot >= 0 ? original.substring(dot).replaceAll("[^.A-Za-z0-9]", "") : "");
        uploads.put(name, data);
        return "/media/" + name;
    }

    private Keyword visibleKeyword(Req r, String termId) {
        for (Keyword k : keywords) {
            if (k.id.equals(termId) && (k.userId.equals("0") || k.userId.equals(r.user.id))) {
                return k;
            }
        }
        throw new ApiError(500, "关键词不存在");
    }

    private Object saveKeywords(Req r) {
        Vo[] vos = GSON.fromJson(new String(r.body, StandardCharsets.UTF_8), Vo[].class);
        int used = 0, adding = 0;
        for (Keyword k : keywords) {
            if (k.userId.equals(r.user.id)) {
                used += k.keyTerm.length();
            }
        }
        for (Vo vo : vos) {
            if (vo.keyTerm == null || vo.keyTerm.trim().isEmpty()) {
                throw new ApiError(500, "关键词不能为空");
            }
            for (Keyword k : keywords) {
                if (k.keyTerm.equals(vo.keyTerm) && (k.userId.equals("0") || k.userId.equals(r.user.id))) {
                    throw new ApiError(500, "关键词已存在");
                }
            }
            adding += vo.keyTerm.length();
        }
        if (used + adding > r.user.keywordQuota) {
            throw new ApiError(500, "剩余关键词字数不足");
        }
        for (Vo vo : vos) {
            Keyword k = addKeyword(vo.keyTerm, r.user.id);
            if (vo.fileCloudId != null && vo.fileCloudId.matches("-?\\d+")) {
                k.effectIds.add(Integer.parseInt(vo.fileCloudId));
            }
        }
        r.msg = "添加成功";
        return null;
    }

    private Object updateKeywordEffects(Req r) {
        Vo[] vos = GSON.fromJson(new String(r.body, StandardCharsets.UTF_8), Vo[].class);
        Map<Keyword, List<Integer>> updates = new LinkedHashMap<>();
        for (Vo vo : vos) {
            Keyword k = visibleKeyword(r, String.valueOf(vo.termId));
            if (!k.userId.equals(r.user.id)) {
                throw new ApiError(500, "系统关键词不能修改");
            }
            List<Integer> ids = updates.computeIfAbsent(k, key -> new ArrayList<>());
            if (vo.fileCloudId != null && vo.fileCloudId.matches("-?\\d+")) {
                ids.add(Integer.parseInt(vo.fileCloudId));
            }
        }
        updates.forEach((k, ids) -> k.effectIds = ids);
        r.msg = "更新成功";
        return null;
    }

    private Object latestNotices(Req r) {
        Set<Integer> read = readNotices.computeIfAbsent(r.user.id, id -> new HashSet<>());
        List<Notice> out = new ArrayList<>();
        for (String type : new String[]{"0", "1"}) {
            Notice latest = null;
            int unread = 0;
            for (Notice n : notices) {
                if (n.type.equals(type)) {
                    latest = n;
                    unread += read.contains(n.id) ? 0 : 1;
                }
            }
            if (latest != null) {
                out.add(noticeOut(latest, r.base, unread));
            }
        }
        return out;
    }

    private Notice noticeOut(Notice n, String base, int number) {
        Notice out = GSON.fromJson(GSON.toJson(n), Notice.class);
        out.phoneUrl = abs(base, n.phoneUrl);
        out.number = number;
        return out;
    }

    private Object wechatPay(Req r) throws Exception {
        Goods g = null;
        for (Goods x : goods) {
            if (String.valueOf(x.id).equals(r.p("goodsId"))) {
                g = x;
            }
        }
        int number = parseInt(r.p("number"), 0);
        if (g == null || number <= 0) {
            throw new ApiError(500, "商品或数量无效");
        }
        Order o = new Order();
        o.orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + randomDigits(4);
        o.createTime = now();
        o.payAmount = String.format("%.2f", Float.parseFloat(g.amount) * number);
        o.goodsName = (g.type == 0 ? number * Integer.parseInt(g.goodsNumber) + "小时字幕时长" : number + "个关键词字数") + " (未支付)";
        o.userId = r.user.id;
        orders.add(o);
        String text = "order=" + o.orderId + ";goods=" + g.id + ";number=" + number + ";amount=" + o.payAmount + ";paid=false";
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        r.png = png.toByteArray();
        return null;
    }

    private static String abs(String base, String url) {
        return url == null || !url.startsWith("/") ? url : base + url;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
