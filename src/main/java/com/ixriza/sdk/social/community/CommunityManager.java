/*
 * Talks to the community host for the logged-in SDK user. getCommunityUserId answers from a
 * per-user cache; on a miss it returns 0 at once and starts a request whose answer fills the cache
 * for later calls. updateGamePlayer posts the player's fields and only logs failures. Both
 * requests go through body(), which adds the current user id and session id, and api(), which
 * builds the service for the community base URL.
 */
package com.ixriza.sdk.social.community;

import android.text.TextUtils;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The community ("community" module): the community user of the logged-in SDK user, asked once
 * per user and kept, and the game player sent to it.
 */
public class CommunityManager {
    private static final CommunityManager instance = new CommunityManager();
    /** SDK user id -> its community user id */
    private final Map<String, Long> communityUserIds = new ConcurrentHashMap<>();

    interface CommunityApiService {
        @POST("community/user")
        @SdkUrlInterceptor.UrlHostTagName(hostTagName = SdkHttpUrlManager.COMMUNITY)
        Observable<SdkHttpResult> getUser(@Body RequestBody body);

        @POST("community/gamePlayer")
        @SdkUrlInterceptor.UrlHostTagName(hostTagName = SdkHttpUrlManager.COMMUNITY)
        Observable<SdkHttpResult> updateGamePlayer(@Body RequestBody body);
    }

    public static CommunityManager getInstance() {
        return instance;
    }

    /**
     * The kept community user id of the logged-in user. Until the community has answered it is
     * 0, and each such call asks it.
     */
    public long getCommunityUserId() {
        String userId = AccountProvider.getUserId();
        Long communityUserId = communityUserIds.get(userId);
        if (communityUserId != null) {
            return communityUserId;
        }
        // Without a user no request is made, but the call still returns 0.
        if (!TextUtils.isEmpty(userId)) {
            // A request is started on every miss, so each call made before the first answer
            // arrives starts another one.
            IxriZaHttp.execute(() -> api().getUser(body(new HashMap<>())), new SdkHttpResultObserver(false) {
                @Override
                protected void onSuccess(String data) {
                    // The key is the userId captured when the request began, so an answer that
                    // lands after a user switch is filed under the earlier user. The cast holds
                    // because GsonUtil keeps whole numbers as Long: {"communityUserId": 42} gives
                    // 42L, where a plain Gson map would give the Double 42.0.
                    communityUserIds.put(userId, (Long) GsonUtil.parseToMap(data).get("communityUserId"));
                }
            });
        }
        // 0 stands for "not known yet".
        return 0;
    }

    public void updateGamePlayer(String playerId, String playerNickName, String regionCode, String region, String levelId) {
        Map<String, Object> player = new HashMap<>();
        player.put("playerId", playerId);
        player.put("playerNickName", playerNickName);
        player.put("regionCode", regionCode);
        player.put("region", region);
        player.put("levelId", levelId);
        // The success body is ignored; only a failure leaves a trace, in the log.
        IxriZaHttp.execute(() -> api().updateGamePlayer(body(player)), new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String data) {
            }

            @Override
            protected void onFailed(Throwable e) {
                LogUtil.e("updateGamePlayer failed: " + e);
            }
        });
    }

    /**
     * Built again for each request, from the community base URL current at that time.
     */
    private static CommunityApiService api() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.COMMUNITY), CommunityApiService.class);
    }

    /** The request of the logged-in user: the parameters with "userid" and "sessionid". */
    private static RequestBody body(Map<String, Object> params) {
        // Writes into the caller's map, so updateGamePlayer's player map gains both keys; because
        // body() runs inside the request lambda, the user and session are read when that lambda
        // runs.
        params.put("userid", AccountProvider.getUserId());
        params.put("sessionid", AccountProvider.getSessionId());
        return SdkRequestBodyFactory.createRequestBody(params);
    }
}
