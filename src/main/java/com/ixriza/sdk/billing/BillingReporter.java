package com.ixriza.sdk.billing;

import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The billing module's reports: the steps and failures of the billing flows go to the SDK's
 * logger; purchase results go to the "kafkaReport" module as Kafka events.
 */
public final class BillingReporter {

    interface KafkaApiService {
        @POST("report/kafka")
        @SdkUrlInterceptor.UrlHostTagName(hostTagName = SdkHttpUrlManager.KAFKA_REPORT)
        Observable<SdkHttpResult> report(@Body RequestBody body);
    }

    private BillingReporter() {
    }

    /**
     * A step of a billing flow ("connect", "query", "billing", "consume", "restore", "validate")
     * with the store's response code.
     */
    public static void logBillingFlow(int code, String message, String step, String detail) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("code", code);
        attributes.put("message", message);
        attributes.put("step", step);
        attributes.put("detail", detail);
        IxriZaLogger.logInfo("billingFlow", attributes);
    }

    /**
     * A failure that cost the player a purchase or the SDK its store, named by errorName.
     */
    public static void reportFatal(int productType, String productId, String orderId, int code, String message,
                                   Throwable throwable, String errorName) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("productType", productType);
        attributes.put("productId", productId);
        attributes.put("orderId", orderId);
        attributes.put("code", code);
        IxriZaLogger.logFatal(throwable, attributes, errorName, message);
    }

    public static void reportError(Throwable throwable) {
        IxriZaLogger.logError(throwable);
    }

    /** The player closed the payment of a one-time product. */
    public static void reportCancelPay() {
        IxriZaLogger.logInfo("cancelPay", null);
    }

    /**
     * Sends a Kafka event: the params with the game's player of the payInfo.
     */
    public static void reportKafka(String event, Map<String, Object> params, PayInfo payInfo) {
        Map<String, Object> data = new HashMap<>(params);
        data.put("gameuid", payInfo.getGameUid());
        data.put("serverid", payInfo.getServerId());
        data.put("roleid", payInfo.getRoleId());
        data.put("paidcurrency", payInfo.getPaidCurrency());
        Map<String, Object> body = new HashMap<>();
        body.put("event", event);
        body.put("data", data);
        IxriZaHttp.execute(() -> IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.KAFKA_REPORT), KafkaApiService.class)
                .report(SdkRequestBodyFactory.createRequestBody(body)), new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String data) {
            }

            @Override
            protected void onFailed(Throwable e) {
                LogUtil.e("Kafka report " + event + " failed: " + e);
            }
        });
    }
}
