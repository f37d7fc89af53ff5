/*
 * Stand-in for Google Play's billing service, which is not rebuilt here. It owns nothing and
 * answers every buy or subscribe request unpaid, so the billing library reports a billing error.
 * Only a test's own call to own() makes it report a product as owned.
 */
package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.Constants;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class PlayBillingService extends IInAppBillingService.Stub {

	private final List<String> mOwned = new ArrayList<>();

	/** Makes this stand-in the service that binding to Play billing reaches in app. */
	public static PlayBillingService bind(Application app) {
		PlayBillingService service = new PlayBillingService();
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", PlayBillingService.class.getName()), service);
		return service;
	}

	/** For a test's own use only: report productId as an owned one-time purchase. */
	public void own(String productId) {
		mOwned.add(productId);
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt(Constants.RESPONSE_CODE, code);
		return bundle;
	}

	private Bundle owned(String type) {
		Bundle bundle = response(Constants.BILLING_RESPONSE_RESULT_OK);
		ArrayList<String> data = new ArrayList<>();
		ArrayList<String> signatures = new ArrayList<>();
		// Only one-time purchases can be owned here; no subscription is.
		for (int i = 0; Constants.PRODUCT_TYPE_MANAGED.equals(type) && i < mOwned.size(); i++) {
			data.add("{\"productId\":\"" + mOwned.get(i) + "\",\"purchaseToken\":\"" + mOwned.get(i) + "\",\"purchaseState\":0}");
			// Each signature is left empty, while Play signs every purchase record it returns.
			signatures.add("");
		}
		bundle.putStringArrayList(Constants.INAPP_PURCHASE_DATA_LIST, data);
		bundle.putStringArrayList(Constants.INAPP_DATA_SIGNATURE_LIST, signatures);
		return bundle;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return Constants.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle bundle = response(Constants.BILLING_RESPONSE_RESULT_OK);
		// This is always an empty list, whatever SKUs skusBundle asks for, whereas Play returns
		// details for each known product it is asked about.
		bundle.putStringArrayList(Constants.DETAILS_LIST, new ArrayList<String>());
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		// Every buy request is answered USER_CANCELED with no buy intent, whereas Play answers OK
		// with an intent that opens its purchase screen.
		return response(Constants.BILLING_RESPONSE_RESULT_USER_CANCELED);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		return owned(type);
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) ? Constants.BILLING_RESPONSE_RESULT_OK : Constants.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}

	@Override
	public int stub(int apiVersion, String packageName, String type) {
		return Constants.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
		return response(Constants.BILLING_RESPONSE_RESULT_USER_CANCELED);
	}

	@Override
	public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
		return response(Constants.BILLING_RESPONSE_RESULT_USER_CANCELED);
	}

	@Override
	public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
		return owned(type);
	}

	@Override
	public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
		return Constants.BILLING_RESPONSE_RESULT_OK;
	}
}
