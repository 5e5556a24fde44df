// Stand-in for the SDK server's in-game UI paths: the floating icon's config and the immersive
// icon's features (/icon/...), the message box (/msg/msg_push, /msg/clean_badges) and the splash
// ad (/ad/getadinfo), plus the pictures they name, served under /pic/.
// Answers are computed from the request: links carry the openid the token names, times come from
// the clock, a tab's red point carries the time its news was last posted (newsPosted), messages
// the client lists as used up (msg_list) are left out.
package com.tencent.ysdk.stub.server;

import com.tencent.ysdk.stub.TestUsers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UiPaths {
    /** Seconds at which each news id (a tab's or immersive feature's red point) was last posted. */
    public static final Map<String, Long> newsPosted = new ConcurrentHashMap<String, Long>();
    /** Message types /msg/msg_push hands out after login: 1 pop view, 2 tips bar, 3 toast, 4 H5. */
    public static final List<Integer> pushTypes = new CopyOnWriteArrayList<Integer>(Arrays.asList(2, 3));
    /** Each request received, for tests. */
    public static final List<StubServer.Request> received = new CopyOnWriteArrayList<StubServer.Request>();

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    public static void register() {
        StubServer.handle("/icon/get_icon_config", UiPaths::iconConfig);
        StubServer.handle("/icon/get_immersive_icon", UiPaths::immersiveIcon);
        StubServer.handle("/msg/msg_push", UiPaths::msgPush);
        StubServer.handle("/msg/clean_badges", UiPaths::cleanBadges);
        StubServer.handle("/ad/getadinfo", UiPaths::adInfo);
    }

    /** A picture (a 1x1 PNG) the stand-in server serves. */
    public static String picUrl(String name) {
        return picHost() + name + ".png";
    }

    /** The pictures' folder URL: every name under it answers the PNG. */
    public static String picHost() {
        return StubServer.serveFiles("/pic/", "image/png", name -> PNG);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long posted(String newsId) {
        return newsPosted.computeIfAbsent(newsId, id -> now());
    }

    /** The user the request is for: the one its token names, else the openid it sends. */
    static String openId(StubServer.Request request, String tokenParam) {
        String fromToken = TestUsers.openIdOf(request.param(tokenParam));
        return fromToken.isEmpty() ? request.param("openid") : fromToken;
    }

    static JSONObject tab(String id, String title, String link, boolean hasNews) throws Exception {
        JSONObject redPoint = new JSONObject().put("show_me", 1).put("has_red", hasNews ? 1 : 0);
        if (hasNews) {
            redPoint.put("id", "tab_" + id).put("last_ts", String.valueOf(posted("tab_" + id)));
        }
        return new JSONObject().put("uniq_id", id).put("title", title).put("jmp_url", link)
                .put("pic_url", picUrl("tab_" + id)).put("click_pic_url", picUrl("tab_" + id + "_click"))
                .put("pic_url_source", 1).put("red_point_android", hasNews ? 1 : 0)
                .put("red_point", redPoint).put("red_point_h5", new JSONObject().put("tab_" + id, hasNews ? 1 : 0));
    }

    /** data.static of the floating icon: shown when the request names a user. */
    static JSONObject iconConfig(StubServer.Request request) throws Exception {
        received.add(request);
        String openId = openId(request, "token");
        if (openId.isEmpty()) {
            return new JSONObject().put("ret", 1).put("msg", "no user");
        }
        String base = StubServer.url() + "/h5/";
        JSONArray menu = new JSONArray()
                .put(tab("gift", "礼包", base + "gift?openid=" + openId, true))
                .put(tab("accelerate", "加速", base + "accelerate?openid=" + openId, false).put("tag", "accelerate").put("is_native", true))
                .put(tab("news", "资讯", base + "news?openid=" + openId, true));
        JSONObject stat = new JSONObject().put("icon_can_be_showed", 1).put("menu_list", menu)
                .put("menu_msg_url", base + "msg?openid=" + openId).put("yyb_pic_url", picUrl("icon"))
                .put("menu_is_preload", 0).put("menu_is_dark_mode", 1).put("icon_pic_source", 1)
                .put("icon_size_width", 48).put("icon_size_height", 48).put("red_point_icon", 0);
        return new JSONObject().put("ret", 0).put("data", new JSONObject().put("static", stat));
    }

    /** data.menu_list (a string) of the immersive icon's features. */
    static JSONObject immersiveIcon(StubServer.Request request) throws Exception {
        received.add(request);
        String openId = openId(request, "token");
        JSONArray features = new JSONArray();
        for (String tag : new String[] {"launchGift", "community"}) {
            features.put(new JSONObject().put("desc", tag)
                    .put("jmp_url", StubServer.url() + "/h5/" + tag + "?openid=" + openId)
                    .put("red_point", new JSONObject().put("has_red", 1).put("id", "immersive_" + tag)
                            .put("last_ts", String.valueOf(posted("immersive_" + tag)))));
        }
        return new JSONObject().put("ret", 0).put("data", new JSONObject().put("menu_list", features.toString()));
    }

    /** data: a JSON-array string of messages for the scene, less those listed in msg_list. */
    static JSONObject msgPush(StubServer.Request request) throws Exception {
        received.add(request);
        String openId = openId(request, "access_token");
        String scene = request.param("scene");
        List<String> usedUp = Arrays.asList(request.param("msg_list").split("_"));
        JSONArray items = new JSONArray();
        List<Integer> types = "login".equals(scene) ? pushTypes : Arrays.asList(3);
        for (int type : types) {
            // no "_" in an id: the SDK joins its used-up ids with "_"
            String id = scene + type;
            if (usedUp.contains(id)) {
                continue;
            }
            JSONObject item = new JSONObject().put("message_id", id).put("message_type", type)
                    .put("title", "消息 " + type).put("text", "你好 " + openId.substring(0, Math.min(8, openId.length())) + "，这是" + scene + "消息")
                    .put("show_frequency", 2).put("end_time", now() + 86400).put("show_after_sec", 0)
                    .put("show_delay_sec", 3).put("show_type", 0).put("bussiness_id", "b" + type).put("scene_id", "1")
                    .put("bg_pic_url", picUrl("msg_" + type));
            if (type == 1 || type == 4) {
                item.put("push_button_text", "查看").put("push_button_url", StubServer.url() + "/h5/msg/" + id)
                        .put("h5_url", StubServer.url() + "/h5/msg/" + id);
            }
            items.put(item);
        }
        return new JSONObject().put("ret", 0).put("data", items.toString());
    }

    static JSONObject cleanBadges(StubServer.Request request) throws Exception {
        received.add(request);
        String openId = openId(request, "access_token");
        if (openId.isEmpty() || request.param("target").isEmpty()) {
            return new JSONObject().put("ret", 1).put("msg", "no user or target");
        }
        return new JSONObject().put("ret", 0).put("target", request.param("target"));
    }

    /** The splash ad running now: started a minute ago, ends in an hour. */
    static JSONObject adInfo(StubServer.Request request) throws Exception {
        received.add(request);
        JSONObject data = new JSONObject().put("pic_url", picUrl("splash"))
                .put("action", StubServer.url() + "/h5/ad?appid=" + request.param("openappid"))
                .put("start_time", now() - 60).put("end_time", now() + 3600);
        return new JSONObject().put("ret", 0).put("data", data);
    }
}
