/*
 * Pro purchase screen. The BillingProcessor is made in onCreate with this activity as its handler,
 * so purchase results and errors come back to its callbacks. The buy button starts the flow for
 * PRODUCT_ID. A successful purchase is applied, then RESULT_OK is set before finish; errors and
 * failed states only show a toast and keep the screen open. The processor is released in
 * onDestroy.
 */
package com.cyvevex.colorplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvevex.colorplayer.android.iab.v3.BillingProcessor;
import com.cyvevex.colorplayer.android.iab.v3.PurchaseInfo;
import com.cyvevex.colorplayer.android.iab.v3.TransactionDetails;

/**
 * The pro offer and its purchase. A successful purchase records premium and returns RESULT_OK,
 * so the caller's onActivityResult runs onPurchaseDone; any other answer leaves the app free.
 */
public class ShowPremiumActivity extends DBFragmentActivity implements BillingProcessor.IBillingHandler {

	/**
	 * The in-app product bought by the buy button.
	 */
	private static final String PRODUCT_ID = "com.cyvevex.colorplayer.pro";
	private BillingProcessor billingProcessor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_premium);
		screenName = "PremiumScreen";
		billingProcessor = new BillingProcessor(this, "YOUR_LICENSE_KEY", this);
		loadTheme();
	}

	@Override
	public void onThemeReady() {
		super.onThemeReady();
		setupToolbar();
		setActionBarTitleById(R.string.title_pro_version);
		applyBackground();
		TextView titleText = (TextView) findViewById(R.id.tv_premium_title);
		titleText.setTypeface(fontBold);
		titleText.setTextColor(textHeadlineColor);
		TextView infoText = (TextView) findViewById(R.id.tv_premium_info);
		infoText.setTypeface(fontRegular);
		infoText.setTextColor(textBodyColor);
		Button buyButton = (Button) findViewById(R.id.btn_buy);
		buyButton.setTypeface(fontBold);
		buyButton.setBackgroundColor(accentColor);
		buyButton.setTextColor(textHeadlineColor);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				billingProcessor.purchase(ShowPremiumActivity.this, PRODUCT_ID);
			}
		});
	}

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		// Only a parsed purchase state of PurchasedSuccessfully counts; null details, null
		// purchase info, or any other state shows the toast.
		if (details != null && details.purchaseInfo != null
				&& details.purchaseInfo.parseResponseData().purchaseState == PurchaseInfo.PurchaseState.PurchasedSuccessfully) {
			dataManager.applyPurchase(this, true);
			// The result is set before finish so the caller receives it.
			setResult(RESULT_OK);
			finish();
		} else {
			showToastById(R.string.info_purchase_unavailable);
		}
	}

	@Override
	public void onPurchaseHistoryRestored() {
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		// Every billing error gets the same toast as a failed purchase.
		showToastById(R.string.info_purchase_unavailable);
	}

	@Override
	public void onBillingInitialized() {
	}

	@Override
	protected void onDestroy() {
		if (billingProcessor != null) {
			billingProcessor.release();
		}
		super.onDestroy();
	}
}
