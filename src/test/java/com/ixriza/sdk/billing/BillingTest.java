/*
 * Tests IxriZaPayment end to end against PlayStore's billing client and the StandInServer billing
 * server. start() clears PlayStore, starts the game, gives IxriZaPayment a sink for its result
 * codes and runs the looper briefly. Each test then sets how PlayStore pays (pay, unpaid, or the
 * default where nobody pays), drives purchase, restore or a product query, and waits through
 * settle for one of three signs: a code in results, a change in PlayStore.owned(), or a report the
 * SDK posted to the server. The codes seen here are 0 for paid, 1 for an unknown product and 2 for
 * a flow nobody paid.
 */
package com.ixriza.sdk.billing;

import static com.ixriza.sdk.TestHost.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.ixriza.sdk.TestHost;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.billing.model.ProductInfo;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** IxriZaPayment over the Play Billing stand-in (products from the example's settings) and the billing server. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Payment callbacks add to this list while settle's conditions read it; CopyOnWriteArrayList
     * allows adds from any thread.
     */
    private final List<Integer> results = new CopyOnWriteArrayList<>();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // Runs before startGame so no checkout rule or owned purchase from an earlier test is
        // still there when the SDK connects.
        PlayStore.reset();
        // results::add collects each purchase's code in arrival order, and the tests compare the
        // whole list.
        IxriZaPayment.init(TestHost.startGame(), results::add);
        // Keeps a handle on the server so report() can read what the SDK posted.
        server = TestHost.server();
        // Runs the main looper for 50 ms so work posted by init has run before a test begins.
        settle(() -> false, 50);
    }

    private static PayInfo payInfo(String json) {
        return new Gson().fromJson(json, PayInfo.class);
    }

    private static PayInfo payInfo(String productId, int productType) {
        // For example ("coins_small", 0) gives
        // {"productId":"coins_small","productType":0,"gameOrderSn":"order-1"}; in these tests type
        // 0 is a one-off product and 1 a subscription.
        return payInfo("{\"productId\":\"" + productId + "\",\"productType\":" + productType + ",\"gameOrderSn\":\"order-1\"}");
    }

    /**
     * Each product comes back as "id price type"; the success flag is ignored, and if no callback
     * arrives within 3 s, found stays null and the stream call fails the test with a
     * NullPointerException.
     */
    private List<String> query(boolean subscriptions, String... productIds) {
        AtomicReference<List<ProductInfo>> found = new AtomicReference<>();
        if (subscriptions) {
            IxriZaPayment.requestSubscriptionList(List.of(productIds), (success, products) -> found.set(products));
        } else {
            IxriZaPayment.requestProductList(List.of(productIds), (success, products) -> found.set(products));
        }
        settle(() -> found.get() != null, 3000);
        return found.get().stream().map(p -> p.getProductId() + " " + p.getPriceAmount() + " " + p.getProductType()).collect(Collectors.toList());
    }

    /** The attributes (or Kafka data) of the report of this event whose key has this value, or null. */
    private Map<?, ?> report(String event, String key, Object value) {
        for (Map<String, Object> report : server.reports) {
            // Reports carry either an attributes map or a data map (Kafka style), and either one
            // is searched.
            Map<?, ?> attributes = (Map<?, ?>) report.getOrDefault("attributes", report.get("data"));
            // The match uses equals, so types must agree: numbers decoded from the posted JSON
            // arrive as Double, which is why tests expect 0.0 and -1.0.
            if (event.equals(report.get("event")) && value.equals(attributes.get(key))) {
                return attributes;
            }
        }
        return null;
    }

    /** A paid purchase of coins_small the billing server does not know: validated in vain, so not consumed. */
    private Purchase paidUnknownToServer() {
        PlayStore.pay(Purchase.PurchaseState.PURCHASED, false);
        IxriZaPayment.purchase(payInfo("coins_small", 0));
        // The purchase is owned, and validation fails because the server was not handed it, so it
        // is never consumed; the wait needs both conditions.
        assertTrue(settle(() -> !PlayStore.owned().isEmpty() && report("validateFailed", "orderId", PlayStore.owned().get(0).getOrderId()) != null, 5000));
        // Later launches in the calling test go unpaid, and their params are recorded.
        PlayStore.unpaid();
        return PlayStore.owned().get(0);
    }

    @Test
    public void productsAndSubscriptionsComeWithTheirPriceInTwoDecimals() {
        // vip_month is left out of the in-app list and coins_small out of the subscription list,
        // so each query returns only its own type; prices keep two decimals, as in 4.50.
        assertEquals(List.of("coins_small 0.99 0", "coins_large 4.50 0"), query(false, "coins_small", "coins_large", "vip_month"));
        assertEquals(List.of("vip_month 9.99 1"), query(true, "vip_month", "coins_small"));
    }

    @Test
    public void unpaidPurchaseIsCancelledAndAnUnknownProductFails() {
        IxriZaPayment.purchase(payInfo("coins_large", 0));
        settle(() -> results.size() == 1, 3000);
        IxriZaPayment.purchase(payInfo("gems", 0));
        settle(() -> results.size() == 2, 3000);
        // The unpaid flow gives 2 and the unknown product "gems" gives 1, in that order.
        assertEquals(List.of(2, 1), results);
        assertTrue(settle(() -> report("getProductInfoFailed", "productId", "gems") != null, 3000));
        assertTrue(PlayStore.owned().isEmpty());
    }

    @Test
    public void launchCarriesTheEncodedPlayerAndAGameOrderOfAtMost64Characters() {
        PlayStore.unpaid();
        String player = "{\"productId\":\"coins_small\",\"zoneId\":\"z1\",\"serverId\":\"s1\",\"gameUid\":\"u1\",\"roleId\":\"r1\",\"goodsId\":\"g1\",\"goodsAmount\":\"100\",";
        IxriZaPayment.purchase(payInfo(player + "\"gameOrderSn\":\"order-1\"}"));
        settle(() -> results.size() == 1, 3000);
        // The first value is the player fields encoded as the account id, and the second is
        // gameOrderSn as the profile id.
        assertArrayEquals(new String[]{"OnF6M3F6NXF6MnF6J3F6cXBw", "order-1"}, PlayStore.lastAccountAndProfileId());
        // 65 characters is one over the limit of 64, so the profile id is sent empty.
        IxriZaPayment.purchase(payInfo(player + "\"gameOrderSn\":\"" + "7".repeat(65) + "\"}"));
        settle(() -> results.size() == 2, 3000);
        assertEquals("", PlayStore.lastAccountAndProfileId()[1]);
    }

    @Test
    public void paidPurchaseIsValidatedThenConsumedOrAcknowledged() {
        PlayStore.pay(Purchase.PurchaseState.PURCHASED, true);
        IxriZaPayment.purchase(payInfo("coins_large", 0));
        // A consumable is consumed once it is validated, so owned() empties after the
        // channelpayresult report.
        assertTrue(settle(() -> report("channelpayresult", "productid", "coins_large") != null && PlayStore.owned().isEmpty(), 5000));
        Map<?, ?> kafka = report("channelpayresult", "productid", "coins_large");
        // paidamount is the string "4.5", unlike the "4.50" of the product list; gameorderid
        // echoes gameOrderSn.
        assertEquals(List.of(0.0, "order-1", "4.5"), List.of(kafka.get("result"), kafka.get("gameorderid"), kafka.get("paidamount")));
        assertTrue(String.valueOf(kafka.get("transactionsn")).startsWith("GPA.test-"));

        // A subscription is acknowledged rather than consumed, so it stays the one owned purchase.
        IxriZaPayment.purchase(payInfo("vip_month", 1));
        assertTrue(settle(() -> PlayStore.owned().size() == 1 && PlayStore.owned().get(0).isAcknowledged(), 5000));
        assertEquals(List.of(0, 0), results);
    }

    @Test
    public void pendingPurchaseIsNotConsumed() {
        PlayStore.pay(Purchase.PurchaseState.PENDING, true);
        IxriZaPayment.purchase(payInfo("coins_small", 0));
        assertTrue(settle(() -> !PlayStore.owned().isEmpty() && report("consumeFailed", "orderId", PlayStore.owned().get(0).getOrderId()) != null, 5000));
        // A pending purchase gets a consumeFailed report with code -1.0 and stays owned.
        assertEquals(-1.0, report("consumeFailed", "orderId", PlayStore.owned().get(0).getOrderId()).get("code"));
        assertEquals(1, PlayStore.owned().size());
    }

    @Test
    public void restoreConsumesAPurchaseTheServerNowKnows() {
        // The server now knows the purchase, so restore validates it and consumes it.
        PlayStore.hand(paidUnknownToServer());
        IxriZaPayment.restore();
        assertTrue(settle(() -> PlayStore.owned().isEmpty(), 5000));
    }

    @Test
    public void alreadyOwnedProductIsRestoredThenLaunchedAgain() {
        PlayStore.hand(paidUnknownToServer());
        // coins_small is already owned, so it is restored and consumed first, and then the flow is
        // launched again unpaid, which adds code 2 after the first purchase's 0.
        IxriZaPayment.purchase(payInfo("coins_small", 0));
        assertTrue(settle(() -> results.size() == 2, 5000));
        assertEquals(List.of(0, 2), results);
        assertTrue(PlayStore.owned().isEmpty());
    }

    @Test
    public void droppedConnectionIsSetUpAgainAfterTenSeconds() {
        PlayStore.dropConnection();
        // After 9 s the connection is still down, so the query returns an empty list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(List.of(), query(false, "coins_small"));
        // At 10 s in total the connection is set up again, and the same query finds the product.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("coins_small 0.99 0"), query(false, "coins_small"));
    }
}
