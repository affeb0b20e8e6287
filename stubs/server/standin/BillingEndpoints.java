package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The billing side of the stand-in server: the validation of purchases ("billing/validate") and
 * the Kafka reports ("report/kafka", kept in the server's reports). A purchase is valid only when
 * the store has really taken it; no payment is ever taken here, so only the purchases the tests
 * hand it (order id, token, product) pass.
 */
public final class BillingEndpoints {
    /** The purchases paid for, by token: {order id, product}. */
    private static final Map<String, String[]> paid = new ConcurrentHashMap<>();

    private BillingEndpoints() {
    }

    public static void handPurchase(String orderId, String purchaseToken, String productId) {
        paid.put(purchaseToken, new String[]{orderId, productId});
    }

    public static void register(StandInServer server) {
        server.route("/billing/validate", request -> {
            String[] purchase = paid.get(String.valueOf(request.get("purchaseToken")));
            if (purchase == null || !purchase[0].equals(request.get("orderId")) || !purchase[1].equals(request.get("productId"))) {
                throw new StandInServer.Failure("PURCHASE_INVALID", "No such purchase: " + request.get("orderId"));
            }
            return Map.of("orderId", purchase[0], "productId", purchase[1]);
        });
        server.route("/report/kafka", request -> {
            server.reports.add(request);
            System.out.println("[server] kafka " + request.get("event") + " " + request.get("data"));
            return null;
        });
    }
}
