/*
 * Drives Google Play purchases for the SDK: init builds a BillingClient, stateListener keeps it
 * connected, SKU details are cached in memory, launchPay opens the purchase screen, and
 * onPurchasesUpdated turns Play results into callback codes, reports and follow-up flows. A
 * purchase starts in doPurchase, which stores the PayInfo in payInfoList, finds the SkuDetails in
 * the cache or fetches them through querySkuDetailsAsync, then calls launchPay. onPurchasesUpdated
 * reads payInfoList and then clears it, so only one pending purchase is tracked at a time.
 * billingClient is null until init runs, so init must come before any query, purchase, consume or
 * restore.
 */
package com.ixriza.sdk.billing.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.internal.util.CryptUtil;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.billing.model.ProductInfo;
import com.ixriza.sdk.component.util.LogUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Google支付流程
 */
class GoogleBillingFlow extends BaseBillingFlow<Purchase> implements PurchasesUpdatedListener {


    /**
     * 静态内部最大错误上报限制
     */
    private static final int MAX_REPORT_LIMIT = 10;

    /**
     * 步进数
     */
    private static final int STEP = 10000;
    /**
     * google支付参数编码分割字符
     */
    private static final String SEPARATOR = ":";
    /**
     * 标记是否已回调初始化完成
     */
    static boolean isInit = false;
    /**
     * 上报错误次数
     */
    static int reportCount = 0;
    /**
     * 支付的SDK版本
     */
    private static String versionName;
    /**
     * activity弱引用
     */
    private WeakReference<Activity> activityRef;
    /**
     * 缓存（瞬时）：发起支付的DTO
     */
    private List<PayInfo> payInfoList;
    /**
     * 谷歌支付库Client
     */
    BillingClient billingClient;
    /**
     * 当前连接状态
     */
    volatile boolean isConnected;
    /**
     * 连接重试次数
     */
    int connectionRetryCount = 0;
    /**
     * 一次性商品详情
     */
    List<SkuDetails> skuDetailsList;
    /**
     * 订阅商品详情
     */
    List<SkuDetails> skuSubsList;

    /**
     * 构造函数主要用来初始化资源
     */
    GoogleBillingFlow() {
        super();
        // billingClient stays null until init builds it; createConsumeFlow and createRestoreFlow
        // pass along whatever value it holds when they are called.
        billingClient = null;
    }

    /**
     * 查询一次性商品的详情
     *
     * @param productIdList productIdList
     * @param callback      callback
     */
    @Override
    void requestProductList(List<String> productIdList, IxriZaPayment.ProductCallback callback) {
        // Both product queries pass updateCache=true, so a successful non-empty result replaces
        // the whole cached list for that type; the 0 only appears in debug log lines.
        querySkuDetailsAsync(productIdList, BillingClient.SkuType.INAPP, callback, 0, true);
    }

    /**
     * 查询自动续费商品的详情
     *
     * @param productIdList productIdList
     * @param callback      callback
     */
    @Override
    void requestSubscriptionList(List<String> productIdList, IxriZaPayment.ProductCallback callback) {
        // Same as the one-time query, but the result replaces skuSubsList instead of
        // skuDetailsList.
        querySkuDetailsAsync(productIdList, BillingClient.SkuType.SUBS, callback, 0, true);
    }

    /**
     * 执行支付请求
     *
     * @param payInfo payinfo
     */
    @Override
    protected void doPurchase(PayInfo payInfo) {
        //缓存支付信息
        payInfoList = Collections.singletonList(payInfo);
        // productType 0 maps to INAPP; any other value is treated as a subscription.
        final String skuType = payInfo.getProductType() == 0 ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
        final StringBuilder builder = new StringBuilder("开始支付--商品类型：").append(skuType);
        //先从缓存中尝试获取
        SkuDetails cacheInfo = querySkeDetailFromLocalCache(payInfo.getProductId(), skuType);
        builder.append("--查询商品详情");
        // On a cache miss only this one product is queried, and because updateCache is true the
        // cached list for skuType is replaced by that single-item result.
        if (cacheInfo == null) {
            builder.append("--内存缓存未命中");
            //请求商品详情
            querySkuDetailsAsync(Collections.singletonList(payInfo.getProductId()), skuType, new IxriZaPayment.ProductCallback() {
                @Override
                public void onComplete(boolean success, List<ProductInfo> productInfoList) {
                    if (success) {
                        builder.append("--查询商品成功");
                        BillingReporter.logBillingFlow(BillingClient.BillingResponseCode.OK, "", "query", builder.toString());
                        // The product is looked up again in the cache that was just refreshed; if
                        // the refreshed list lacks this SKU, launchPay is not called.
                        final SkuDetails cacheInfo = querySkeDetailFromLocalCache(payInfo.getProductId(), skuType);
                        if (cacheInfo != null) {
                            launchPay(cacheInfo);
                        }
                    } else {
                        builder.append("--查询商品失败");
                        BillingReporter.logBillingFlow(-1, "", "query", builder.toString());
                        // A failed detail query ends the purchase with code 1, the same code used
                        // for ITEM_UNAVAILABLE in onPurchasesUpdated; without purchaseCallback
                        // nothing is reported.
                        if (purchaseCallback != null) {
                            BillingReporter.reportFatal(payInfo.getProductType(), payInfo.getProductId(), "", -1, "",
                                    null, "getProductInfoFailed");
                            purchaseCallback.onComplete(1);
                        }
                    }
                }
            }, 1, true);
        } else {
            builder.append("--内存缓存命中");
            BillingReporter.logBillingFlow(-1, "", "query", builder.toString());
            //发起支付
            launchPay(cacheInfo);
        }
    }

    /**
     * 填充实付金额与货币信息
     *
     * @param info   info
     * @param detail 商品详情
     */
    private void fillPayInfo(PayInfo info, SkuDetails detail) {
        if (info != null) {
            // Play gives prices in micros, so 990000 becomes 0.99 and is stored as the string
            // "0.99"; detail must be non-null whenever info is.
            info.setPaidAmount(String.valueOf(detail.getPriceAmountMicros() / 1000000d));
            info.setPaidCurrency(detail.getPriceCurrencyCode());
        }
    }

    /**
     * 获取SDK版本号
     *
     * @return version
     */
    @Override
    protected String getPaySdkVersion() {
        try {
            if (versionName == null) {
                // The version is read by reflection from the VERSION_NAME field of the named
                // BuildConfig class and cached in the static versionName after the first success.
                Class<?> buildConfigClass = Class.forName("com.ixriza.sdk.billing.api.google.BuildConfig");
                Field billingVersionField = buildConfigClass.getField("VERSION_NAME");
                String fullVersion = billingVersionField.get(buildConfigClass).toString();
                // Drops the last dot-separated part, so "4.2.1" becomes "4.2"; a value with no dot
                // makes substring(0, -1) throw, the catch returns "" and the lookup is tried again
                // on the next call.
                versionName = fullVersion.substring(0, fullVersion.lastIndexOf("."));
            }
            return versionName;
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * 创建消耗流程对象
     *
     * @return GoogleConsumeFlow
     */
    @Override
    BaseConsumeFlow<Purchase> createConsumeFlow() {
        // The consume flow gets the current billingClient, so it has to be created after init.
        return new GoogleConsumeFlow(this, billingClient);
    }

    /**
     * 创建恢复流程对象
     *
     * @param payInfo payInfo
     * @param launch  launch
     * @return GoogleRestoreFlow
     */
    @Override
    BaseRestoreFlow<Purchase> createRestoreFlow(PayInfo payInfo, boolean launch) {
        return new GoogleRestoreFlow(this, payInfo, launch, billingClient);
    }


    /**
     * 初始化
     *
     * @param activity         activity
     * @param purchaseCallback purchaseCallback
     */
    @Override
    protected final void init(Activity activity, PurchaseCallbackProxy purchaseCallback) {
        super.init(activity, purchaseCallback);
        // The weak reference lets the activity be collected; launchPay checks it before opening
        // the purchase screen. The client is then built with pending purchases enabled and this
        // object as its PurchasesUpdatedListener, and startConnection delivers its results to
        // stateListener.
        this.activityRef = new WeakReference<>(activity);
        //构建客户端
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        //初始化连接
        billingClient.startConnection(stateListener);
        //注册回调
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity lifeActivity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity lifeActivity) {
            }

            @Override
            public void onActivityResumed(Activity lifeActivity) {
            }

            @Override
            public void onActivityPaused(Activity lifeActivity) {
            }

            @Override
            public void onActivityStopped(Activity lifeActivity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity lifeActivity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity lifeActivity) {
            }
        });

    }

    /**
     * 查询本地商品缓存
     *
     * @param sku      sku
     * @param skuType  skuType
     * @return SkuDetails
     */
    final SkuDetails querySkeDetailFromLocalCache(String sku, String skuType) {
        // INAPP reads skuDetailsList and every other type reads skuSubsList; a null or empty list
        // or no match returns null. sku must be non-null whenever the list has entries, because
        // sku.equals is called on it.
        if (TextUtils.equals(skuType, BillingClient.SkuType.INAPP)) {
            if (skuDetailsList == null || skuDetailsList.size() <= 0) {
                return null;
            }
            for (SkuDetails skuDetails : skuDetailsList) {
                if (sku.equals(skuDetails.getSku())) {
                    return skuDetails;
                }
            }
        } else {
            if (skuSubsList == null || skuSubsList.size() <= 0) {
                return null;
            }
            for (SkuDetails skuDetails : skuSubsList) {
                if (sku.equals(skuDetails.getSku())) {
                    return skuDetails;
                }
            }
        }
        return null;
    }

    /**
     * 启动支付
     *
     * @param detail 商品详情
     */
    final void launchPay(SkuDetails detail) {
        // The PayInfo comes from payInfoList set by doPurchase; when it is absent the flow
        // launches with only the SkuDetails and no account or profile ids.
        PayInfo info = null;
        if (payInfoList != null && !payInfoList.isEmpty()) {
            info = payInfoList.get(0);
        }
        //打点需要货币信息
        fillPayInfo(info, detail);
        //获取支付参数
        BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder();
        if (info != null) {
            //userID
            String payParamValues = info.getZoneId() + SEPARATOR + info.getServerId() + SEPARATOR + info.getGameUid()
                    + SEPARATOR + info.getRoleId() + SEPARATOR + info.getGoodsId()
                    + SEPARATOR + info.getGoodsAmount();
            String userId = CryptUtil.xorEncryptWithBase64(payParamValues, 64);
            //gameOrderId
            String gameSn = info.getGameOrderSn();
            // The game order number is passed as the profile id only when it has 1 to 64
            // characters; otherwise an empty string is set.
            boolean hasGameSn = !TextUtils.isEmpty(gameSn) && gameSn.length() <= 64;
            paramsBuilder.setObfuscatedAccountId(TextUtils.isEmpty(userId) ? "" : userId);
            paramsBuilder.setObfuscatedProfileId(hasGameSn ? gameSn : "");
        }
        BillingFlowParams purchaseParams = paramsBuilder.setSkuDetails(detail).build();
        //发起支付
        if (activityRef.get() != null) {
            billingClient.launchBillingFlow(activityRef.get(), purchaseParams);
        }
    }

    /**
     * 查询商品详情
     *
     * @param productIdList  productIdList
     * @param billingType    billingType
     * @param productCallback   productCallback
     * @param error          error
     * @param updateCache    updateCache
     */
    final void querySkuDetailsAsync(List<String> productIdList, @BillingClient.SkuType String billingType, final IxriZaPayment.ProductCallback productCallback
            , int error, boolean updateCache) {
        // The result arrives asynchronously on the listener below; error is used only in its debug
        // log lines.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(productIdList).setType(billingType);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A successful but empty result counts as failure: the callback gets false with an
                // empty list and the cache keeps its old contents.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //查询成功
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        //更新内存缓存
                        if (updateCache) {
                            // The cache is replaced, not merged, so the last successful query for
                            // each type decides what querySkeDetailFromLocalCache can find.
                            if (TextUtils.equals(billingType, BillingClient.SkuType.INAPP)) {
                                GoogleBillingFlow.this.skuDetailsList = skuDetailsList;
                            } else {
                                GoogleBillingFlow.this.skuSubsList = skuDetailsList;
                            }
                        }
                        if (productCallback != null) {
                            productCallback.onComplete(true, convert(skuDetailsList));
                        }
                    } else {
                        if (productCallback != null) {
                            productCallback.onComplete(false, Collections.emptyList());
                        }
                        LogUtil.d("querySkuDetails response is null or data is empty,error:" + error);
                    }
                } else {
                    if (productCallback != null) {
                        productCallback.onComplete(false, Collections.emptyList());
                    }
                    LogUtil.d("querySkuDetails response code:" + billingResult.getResponseCode() + ",bean:" + skuDetailsList + ",error" + error);
                }
            }
        });
    }

    /**
     * 格式转换方法
     *
     * @param skuList skuList
     * @return productInfoList
     */
    final List<ProductInfo> convert(List<SkuDetails> skuList) {
        // A null list returns null, not an empty list.
        if (skuList != null) {
            List<ProductInfo> list = new ArrayList<>(skuList.size());
            for (SkuDetails bean : skuList) {
                // Micros are divided by one million and formatted with two decimals in the English
                // locale, so 1990000 becomes "1.99" with a dot on any device locale; type INAPP
                // maps to 0 and any other type to 1.
                double priceAmount = bean.getPriceAmountMicros() / 1000000d;
                list.add(new ProductInfo(bean.getPriceCurrencyCode(), bean.getPrice(), String.format(Locale.ENGLISH, "%.2f", priceAmount),
                        bean.getSku(), bean.getTitle(), TextUtils.equals(bean.getType(), BillingClient.SkuType.INAPP) ? 0 : 1));
            }
            return list;
        }
        return null;
    }

    /**
     * 初始化监听器
     */
    BillingClientStateListener stateListener = new BillingClientStateListener() {
        // As a field initializer, stateListener exists before init passes it to startConnection,
        // and every reconnect reuses it. On success the client is marked connected and
        // connectionRetryCount drops by one, which shortens the next reconnect delay; each failure
        // sends a fatal report, at most 10 per process because reportCount is static.
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                isConnected = true;

                connectionRetryCount--;


            } else {
                if (reportCount < MAX_REPORT_LIMIT) {
                    BillingReporter.reportFatal(0, "", "", billingResult.getResponseCode(), "", null, "googleConnectFailed");
                    reportCount++;
                }
            }
            // onInit fires once per process after the first setup result, whether it succeeded or
            // failed, since isInit is static and is never reset here.
            if (!isInit && purchaseCallback != null) {
                purchaseCallback.onInit();
                isInit = true;
            }
            BillingReporter.logBillingFlow(billingResult.getResponseCode(), billingResult.getDebugMessage(), "connect", null);
            LogUtil.e("onBillingSetupFinished", "code:" + billingResult.getResponseCode());
        }

        // The client is marked disconnected and a reconnect is posted on the main handler. A
        // negative counter is clamped to 0, the counter rises by one while it is below 3, and the
        // delay is count times STEP ms: the first drop waits 10000 ms, and further drops with no
        // successful setup between them grow to 30000 ms and stay there.
        @Override
        public void onBillingServiceDisconnected() {
            LogUtil.e("google", Thread.currentThread().getName());
            isConnected = false;
            if (connectionRetryCount < 3) {
                if (connectionRetryCount < 0) {
                    connectionRetryCount = 0;
                }
                connectionRetryCount += 1;
            }
            try {
                BillingManager.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // billingClient is checked when the delayed task runs, not when it is
                        // posted.
                        if (billingClient != null) {
                            billingClient.startConnection(stateListener);
                        }
                    }
                }, connectionRetryCount * STEP);
            } catch (Throwable e) {
                // If obtaining the handler or posting the task throws, the error is reported and
                // no reconnect is scheduled.
                BillingReporter.reportError(e);
            }
        }

    };

    /**
     * 上报支付结果
     *
     * @param resultCode resultCode
     * @param purchases  purchases
     */

    private void report(int resultCode, List<BasePurchaseWrapper<Purchase>> purchases) {

        // One "channelpayresult" event is sent per wrapped purchase, carrying order, goods and
        // payment fields from its PayInfo and the response code mapped by GoogleResultMapper; a
        // null or empty list sends nothing.
        if (purchases != null && purchases.size() > 0) {

            for (BasePurchaseWrapper<Purchase> purchase : purchases) {

                Map<String, Object> params = new HashMap<>();

                params.put("paychannel", purchase.getPayInfo().getPayChannel());

                params.put("gameorderid", purchase.getPayInfo().getGameOrderSn());

                params.put("transactionsn", purchase.getOrderId());

                params.put("goodid", purchase.getPayInfo().getGoodsId());

                params.put("goodamount", purchase.getPayInfo().getGoodsAmount());

                params.put("productid", purchase.getPayInfo().getProductId());

                params.put("paidamount", purchase.getPayInfo().getPaidAmount());

                params.put("result", GoogleResultMapper.getResult(resultCode));

                BillingReporter.reportKafka("channelpayresult", params, purchase.getPayInfo());
            }

        }
    }

    /**
     * 支付结果回调
     *
     * @param billingResult result
     * @param purchases     list
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogUtil.e("onPurchasesUpdated" + billingResult.getResponseCode(), Thread.currentThread().getName());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // On OK the caller gets code 0 at once, before the purchase is validated.
            if (purchaseCallback != null) {
                purchaseCallback.onComplete(0);
            }
            PayInfo payInfo = null;
            if (payInfoList != null && !payInfoList.isEmpty()) {
                payInfo = payInfoList.get(0);
            }
            // Purchases are wrapped using the stored payInfoList, reported, then handed to a new
            // validate flow; on this path payInfoList is cleared only when a PayInfo existed.
            if (payInfo != null) {
                //转换成内部purchase
                List<BasePurchaseWrapper<Purchase>> purchaseList = GooglePurchaseWrapper.convert(purchases, payInfoList, payInfo.getProductType());
                //上报支付结果
                report(billingResult.getResponseCode(), purchaseList);
                //创建验证流程并执行
                createValidateFlow(null).validate(purchaseList, payInfo, false);
                //释放内存
                payInfoList = null;
            }
        } else {
            BillingReporter.logBillingFlow(billingResult.getResponseCode(), billingResult.getDebugMessage(), "billing", null);
            if (purchaseCallback != null) {

                PayInfo payInfo = null;
                if (payInfoList != null && !payInfoList.isEmpty()) {
                    payInfo = payInfoList.get(0);
                }

                // Every failure except a user cancel is reported both as a pay result and as a
                // fatal "platformError", provided a PayInfo is known.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED && payInfo != null) {
                    List<BasePurchaseWrapper<Purchase>> purchaseList = GooglePurchaseWrapper.convert(purchases, payInfoList, payInfo.getProductType());
                    report(billingResult.getResponseCode(), purchaseList);
                    BillingReporter.reportFatal(payInfo.getProductType(), payInfo.getProductId(), "",
                            billingResult.getResponseCode(), "", null, "platformError");
                }

                // Play codes map to callback codes: FEATURE_NOT_SUPPORTED 4, USER_CANCELED 2,
                // SERVICE_UNAVAILABLE 6, BILLING_UNAVAILABLE 7, ITEM_UNAVAILABLE 1,
                // DEVELOPER_ERROR 3 and anything else 5.
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        purchaseCallback.onComplete(4);
                        break;
                    // ITEM_ALREADY_OWNED sends no code here; it starts a restore flow with
                    // launch=true, which queries owned purchases of the current product type.
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        //将掉单已有的订单，执行一次消耗，方便下次用户可继续购买
                        submitRestoreFlow(createRestoreFlow(payInfo, true));
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        //用户取消
                        purchaseCallback.onComplete(2);
                        // Cancels get their own report only for one-time products (type 0).
                        if (payInfo != null && payInfo.getProductType() == 0) BillingReporter.reportCancelPay();
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        purchaseCallback.onComplete(6);
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        purchaseCallback.onComplete(7);
                        break;
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        purchaseCallback.onComplete(1);
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        purchaseCallback.onComplete(3);
                        break;
                    default:
                        //其他原因支付失败
                        purchaseCallback.onComplete(5);
                        break;
                }
            }

            // Every failure result clears payInfoList, even when purchaseCallback is null.
            payInfoList = null;
        }
    }


    @Override
    protected void getSubscriptionStatus(String productId) {
        // Reads the cached subscription purchases synchronously and only writes each one to the
        // debug log.
        List<Purchase> purchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
        if (purchases!=null){
            for (Purchase purchase : purchases) {
                Log.e("billing_debug", "getSubscriptionStatus: "+purchase.toString());
            }
        }

    }
}
