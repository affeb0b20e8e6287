package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The social side of the stand-in server: the FAQ's aid config ("faq/aidConfig"), the community
 * users ("community/user") and the game players sent to them ("community/gamePlayer"), all for a
 * valid session; and one H5 page set to preload, a manifest and its two files served as files
 * under "h5/preload/", which the server config lists (with the privacy and terms pages on this
 * server, and the share URL).
 */
public final class SocialEndpoints {
    /** The aid config the FAQ server gives. */
    public static final Map<String, Object> aidConfig = new ConcurrentHashMap<>(Map.of("showAid", true));
    /** SDK user id -> the game player last sent for it */
    public static final Map<String, Map<String, Object>> players = new ConcurrentHashMap<>();
    /** SDK user id -> its community user id */
    private static final Map<String, Long> communityUsers = new ConcurrentHashMap<>();
    private static final AtomicLong nextCommunityId = new AtomicLong(7000001);
    /** The preload set's files by path; the manifest's paths are relative to it. */
    public static final Map<String, String> files = Map.of(
            "/h5/preload/manifest.json", "{\"files\":[{\"path\":\"index.html\",\"mime\":\"text/html\"},"
                    + "{\"path\":\"app.js\",\"mime\":\"application/javascript\"}]}",
            "/h5/preload/index.html", "<html><head><script src=\"/h5/preload/app.js\"></script></head><body></body></html>",
            "/h5/preload/app.js", "document.body.textContent = 'Privacy policy and terms of use';");

    private SocialEndpoints() {
    }

    public static void register(StandInServer server, int port) {
        String base = "http://127.0.0.1:" + port;
        server.config.put("preloadH5", true);
        server.config.put("preloadList", List.of(Map.of("matchKey", "http://www.publisher.example/abroadgame/inner/",
                "mainfest", base + "/h5/preload/manifest.json", "version", "1")));
        server.config.put("privacyPolicyUrl", base + "/h5/policy");
        server.config.put("termsForUsageUrl", base + "/h5/terms");
        server.config.put("shareUrl", base + "/share");
        files.forEach((path, text) -> server.route(path, request -> text.getBytes(StandardCharsets.UTF_8)));
        server.route("/faq/aidConfig", request -> {
            server.accounts.sessionUser(request);
            return aidConfig;
        });
        server.route("/community/user", request -> Map.of("communityUserId",
                communityUsers.computeIfAbsent(server.accounts.sessionUser(request).userId, id -> nextCommunityId.getAndIncrement())));
        server.route("/community/gamePlayer", request -> {
            Map<String, Object> player = new HashMap<>();
            for (String key : List.of("playerId", "playerNickName", "regionCode", "region", "levelId")) {
                player.put(key, request.get(key));
            }
            players.put(server.accounts.sessionUser(request).userId, player);
            return null;
        });
    }
}
