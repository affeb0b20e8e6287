package com.ixriza.sdk.billing.internal;

import android.app.Activity;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.util.ThreadPool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * A store's billing flow, over the store's purchases of type T. The game's calls come in through
 * the public methods; the store's subclass queries, pays, consumes and finds unconsumed
 * purchases. Every paid purchase is validated with the billing server before it is consumed.
 */
public abstract class BaseBillingFlow<T> {

    interface BillingApiService {
        @POST("billing/validate")
        @SdkUrlInterceptor.UrlHostTagName(hostTagName = SdkHttpUrlManager.BILLING)
        Observable<SdkHttpResult> validate(@Body RequestBody body);
    }

    /** The game's purchase callback; null until init, or when the game gave none. */
    protected PurchaseCallbackProxy purchaseCallback;
    /** The store's queries for unconsumed purchases answer synchronously, so they run here. */
    private final Executor restoreExecutor = ThreadPool.newSingleThreadExecutor("billing-restore");

    protected void init(Activity activity, PurchaseCallbackProxy purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    abstract void requestProductList(List<String> productIdList, IxriZaPayment.ProductCallback callback);

    abstract void requestSubscriptionList(List<String> productIdList, IxriZaPayment.ProductCallback callback);

    protected abstract void doPurchase(PayInfo payInfo);

    protected abstract String getPaySdkVersion();

    protected abstract void getSubscriptionStatus(String productId);

    abstract BaseConsumeFlow<T> createConsumeFlow();

    /**
     * @param payInfo the purchase being made when the store said its product is owned, else null
     * @param launch  whether to launch that purchase again once the owned ones are consumed
     */
    abstract BaseRestoreFlow<T> createRestoreFlow(PayInfo payInfo, boolean launch);

    public final void setup(Activity activity, IxriZaPayment.PurchaseCallback callback) {
        init(activity, callback == null ? null : new PurchaseCallbackProxy(callback));
    }

    public final void queryProducts(List<String> productIdList, IxriZaPayment.ProductCallback callback) {
        requestProductList(productIdList, callback);
    }

    public final void querySubscriptions(List<String> productIdList, IxriZaPayment.ProductCallback callback) {
        requestSubscriptionList(productIdList, callback);
    }

    public final void purchase(PayInfo payInfo) {
        doPurchase(payInfo);
    }

    public final void restore() {
        submitRestoreFlow(createRestoreFlow(null, false));
    }

    public final void querySubscriptionStatus(String productId) {
        getSubscriptionStatus(productId);
    }

    /**
     * Finds the unconsumed purchases in the background, then validates and consumes them on the
     * main thread; the restore flow hears whether all were consumed.
     */
    final void submitRestoreFlow(BaseRestoreFlow<T> restoreFlow) {
        restoreExecutor.execute(() -> {
            List<BasePurchaseWrapper<T>> purchases = restoreFlow.queryUnConsumedPurchases();
            BillingManager.getInstance().getMainHandler().post(() -> {
                if (purchases == null || purchases.isEmpty()) {
                    restoreFlow.onRestored(false);
                } else {
                    createValidateFlow((consumed, code) -> restoreFlow.onRestored(consumed))
                            .validate(purchases, restoreFlow.currentPayInfo, true);
                }
            });
        });
    }

    /**
     * @param callback hears once every purchase given to validate is done (null: nobody asks)
     */
    final ValidateFlow createValidateFlow(ConsumeCallback callback) {
        return new ValidateFlow(callback);
    }

    /**
     * Asks the billing server about each purchase and has the store consume (or acknowledge) the
     * ones it accepts. A purchase it refuses, or that cannot be asked about, is not consumed: the
     * store keeps it for a later restore.
     */
    final class ValidateFlow {
        private final ConsumeCallback callback;

        private ValidateFlow(ConsumeCallback callback) {
            this.callback = callback;
        }

        /**
         * @param payInfo the game's purchase the purchases are for, or null
         * @param restore whether they are unconsumed purchases taken up again
         */
        void validate(List<BasePurchaseWrapper<T>> purchases, PayInfo payInfo, boolean restore) {
            int[] left = {purchases.size()};
            boolean[] allConsumed = {true};
            for (BasePurchaseWrapper<T> purchase : purchases) {
                validate(purchase, payInfo, restore, (consumed, code) -> {
                    allConsumed[0] &= consumed;
                    if (--left[0] == 0 && callback != null) {
                        callback.onComplete(allConsumed[0], code);
                    }
                });
            }
        }

        private void validate(BasePurchaseWrapper<T> purchase, PayInfo payInfo, boolean restore, ConsumeCallback done) {
            Map<String, Object> params = new HashMap<>();
            params.put("orderId", purchase.getOrderId());
            params.put("purchaseToken", purchase.getPurchaseToken());
            params.put("productId", purchase.getProductId());
            params.put("productType", purchase.getProductType());
            params.put("restore", restore);
            params.put("paySdkVersion", getPaySdkVersion());
            if (payInfo != null) {
                params.put("payChannel", payInfo.getPayChannel());
                params.put("gameOrderSn", payInfo.getGameOrderSn());
                params.put("gameUid", payInfo.getGameUid());
            }
            IxriZaHttp.execute(() -> IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.BILLING), BillingApiService.class)
                    .validate(SdkRequestBodyFactory.createRequestBody(params)), new SdkHttpResultObserver(false) {
                @Override
                protected void onSuccess(String data) {
                    BillingReporter.logBillingFlow(0, "", "validate", purchase.getOrderId());
                    createConsumeFlow().consume(purchase, done);
                }

                @Override
                protected void onFailed(Throwable e) {
                    BillingReporter.reportFatal(purchase.getProductType(), purchase.getProductId(), purchase.getOrderId(), -1,
                            String.valueOf(e.getMessage()), e, "validateFailed");
                    done.onComplete(false, -1);
                }
            });
        }
    }
}
