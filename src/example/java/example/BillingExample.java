package example;

import com.google.gson.Gson;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.billing.model.ProductInfo;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The example game's billing: the SDK has no Unity bridge for billing, so the game's calls to
 * IxriZaPayment are made from here, reached like a bridge by its full name (e.g.
 * "example.BillingExample u3d_queryProducts {"productIds":["coins_small"]}"). What comes back is
 * printed as "[example] ...".
 */
public class BillingExample {

    public void u3d_init() {
        IxriZaPayment.init(OneMTSDKUnityBridge.activity, code -> System.out.println("[example] purchase result " + code));
    }

    public void u3d_queryProducts(JSONObject json) throws Exception {
        JSONArray ids = json.getJSONArray("productIds");
        List<String> productIds = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            productIds.add(ids.getString(i));
        }
        IxriZaPayment.requestProductList(productIds, (success, products) -> {
            System.out.println("[example] products found " + success);
            for (ProductInfo product : products) {
                System.out.println("[example] product " + product.getProductId() + " \"" + product.getTitle() + "\" "
                        + product.getPriceAmount() + " " + product.getCurrency() + " (" + product.getPrice() + ") type " + product.getProductType());
            }
        });
    }

    /** The JSON is the PayInfo: productId, productType, gameOrderSn, goodsId, goodsAmount, gameUid, serverId, zoneId, roleId. */
    public void u3d_purchase(JSONObject json) {
        IxriZaPayment.purchase(new Gson().fromJson(json.toString(), PayInfo.class));
    }
}
