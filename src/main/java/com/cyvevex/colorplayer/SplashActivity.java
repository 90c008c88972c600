/*
 * Runs the startup sequence on the splash screen and then opens the next screen. onResume starts a
 * chain: a Play services check, a storage check, the storage permission, an optional purchase
 * check through BillingProcessor, a logo flip animation, data loading on the primary executor, an
 * occasional interstitial ad, and then navigation. Work done on the executor hands back to the UI
 * thread through runOnUiThread before it touches views or navigates. The flags initialized,
 * isNavigating and isAnimating record how far the chain has got, and several steps check them
 * before they start.
 */
package com.cyvevex.colorplayer;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.cyvevex.colorplayer.android.iab.v3.BillingProcessor;
import com.cyvevex.colorplayer.android.iab.v3.PurchaseInfo;
import com.cyvevex.colorplayer.android.iab.v3.TransactionDetails;
import com.cyvevex.theme.view.CircularProgressBar;

import java.util.Locale;

import unnamed.Callback;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.SettingsPrefs;
import unnamed.ThreadManager;
import unnamed.VersionUtils;

public class SplashActivity extends DBFragmentActivity implements
		BillingProcessor.IBillingHandler {
	public static final String TAG = SplashActivity.class.getSimpleName();
	private ImageView logoView;
	/**
	 * Set on the first onResume, and cleared before handing off to a system dialog or settings
	 * screen so that the next onResume runs the checks again.
	 */
	private boolean initialized;
	private CircularProgressBar progressBar;
	/**
	 * When true, a later onResume skips the checks and goes straight to continueAfterLoad.
	 */
	private boolean needsNavigation;
	private GoogleApiAvailability apiAvailability;
	/**
	 * Pending messages on this handler are cleared in onDestroy and whenever a billing callback
	 * arrives.
	 */
	private Handler handler = new Handler();
	private BillingProcessor billingProcessor;
	/**
	 * Guards the billing path: refreshPurchases and the UI-thread part of onBillingError each
	 * proceed only while this is false.
	 */
	private boolean isNavigating;
	/**
	 * Set once the logo animation begins; later calls to animateLogo skip the animation and run
	 * their callback at once.
	 */
	private boolean isAnimating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.setEnabled(false);
		// Runs before super.onCreate, so a language is stored before the base class's onCreate
		// runs.
		setDefaultLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		progressBar = (CircularProgressBar) findViewById(R.id.progressBar1);
		progressBar.setColor(textHeadlineColor);
		TextView copyrightTv = (TextView) findViewById(R.id.tv_copyright);
		copyrightTv.setTypeface(fontBold);
		copyrightTv.setTextColor(textHeadlineColor);
		TextView sloganTv = (TextView) findViewById(R.id.tv_sologan);
		sloganTv.setTypeface(fontItalic);
		sloganTv.setTextColor(textHeadlineColor);
		logoView = (ImageView) findViewById(R.id.img_logo);
		tintViewById(R.id.img_logo, textHeadlineColor, R.drawable.logo_splash,
				false);
		// Counts every creation of this activity, which includes recreation as well as cold
		// starts.
		SettingsPrefs.setOpenCount(this, SettingsPrefs.getOpenCount(this) + 1);
		setupBackground();
		screenName = "SplashScreen";
		SettingsPrefs.setAppOpen(this, true);
	}

	/**
	 * Called once Play services are usable or cannot be fixed. Without storage it offers the
	 * memory card settings or exit. Otherwise it asks for the storage permission, and setupBilling
	 * runs here only when no request was started, because a started request continues in
	 * onRequestPermissionsResult.
	 */
	private void onComplete() {
		if (!dataManager.hasStorage(this)) {
			createConfirmDialogById(-1, R.string.title_info,
					R.string.title_settings, R.string.title_cancel,
					R.string.info_error_sdcard, new Callback() {

						@Override
						public void onAction() {
							// Cleared so that returning from the settings screen reruns
							// checkPlayServices and this storage check in onResume.
							initialized = false;
							startActivityForResult(new Intent(
									Settings.ACTION_MEMORY_CARD_SETTINGS), 0);
						}
					}, new Callback() {

						@Override
						public void onAction() {
							onAppExit();
							finish();
						}
					}).show();
			return;
		}
		if (!requestStoragePermission()) {
			setupBilling();
		}
	}

	/**
	 * The purchase is queried only while it has not yet been confirmed and the device is online.
	 * The processor is built on the executor and reports back through onBillingInitialized or
	 * onBillingError. In every other case the splash animation starts right away.
	 */
	private void setupBilling() {
		if (!SettingsPrefs.isPremiumChecked(this)
				&& NetworkUtils.isOnline(SplashActivity.this)) {
			ThreadManager.getInstance().getPrimaryExecutor()
					.execute(new Runnable() {

						@Override
						public void run() {
							billingProcessor = new BillingProcessor(
									SplashActivity.this,
									"YOUR_LICENSE_KEY",
									SplashActivity.this);
						}
					});
		} else {
			isNavigating = true;
			startSplashAnimation();
		}
	}

	/**
	 * Runs checkPurchase off the UI thread, then clears isNavigating and starts the animation on
	 * the UI thread. A second call made while the first is still running does nothing, because
	 * isNavigating is already true.
	 */
	private void refreshPurchases() {
		if (!isNavigating) {
			isNavigating = true;
			ThreadManager.getInstance().getPrimaryExecutor()
					.execute(new Runnable() {
						public void run() {
							checkPurchase();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									isNavigating = false;
									startSplashAnimation();
								}
							});
						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume starts the checks. A resume after initialized was cleared, for example
		// on return from the settings screen or the Play services dialog, starts them again.
		if (!initialized) {
			initialized = true;
			checkPlayServices();
		} else if (needsNavigation) {
			continueAfterLoad();
		}
	}

	private void checkPlayServices() {
		apiAvailability = GoogleApiAvailability.getInstance();
		try {
			int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
			if (resultCode == ConnectionResult.SUCCESS) {
				onComplete();
			} else {
				// A fixable error shows the Play services dialog under request code 1000 and
				// clears initialized, so the check runs again on the next onResume. An error that
				// cannot be fixed is shown as a toast, and startup goes on anyway.
				if (apiAvailability.isUserResolvableError(resultCode)) {
					initialized = false;
					apiAvailability.showErrorDialogFragment(this, resultCode,
							1000);
				} else {
					showToastText(apiAvailability.getErrorString(resultCode));
					onComplete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when no language is stored. It picks the language at the index where COUNTRY_CODES
	 * matches the device country, reading COUNTRY_CODES in parallel with LANG_CODES. With no
	 * match it falls back to index 0. Example: device country "fr" matching COUNTRY_CODES[1] = "FR"
	 * stores LANG_CODES[1].
	 */
	private void setDefaultLanguage() {
		if (TextUtils.isEmpty(SettingsPrefs.getLanguage(this))) {
			int size = LANG_CODES.length;
			String country = Locale.getDefault().getCountry();
			int index = 0;
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					boolean exist = country != null
							&& country.equalsIgnoreCase(COUNTRY_CODES[i]);
					if (exist) {
						index = i;
						break;
					}
				}
			}
			SettingsPrefs.setLanguage(SplashActivity.this,
					LANG_CODES[index]);
		}
	}

	/**
	 * Flips the logo, then shows the progress bar and loads data; loadData also shows the bar
	 * itself.
	 */
	private void startSplashAnimation() {
		animateLogo(new Callback() {
			public void onAction() {
				progressBar.setVisibility(View.VISIBLE);
				loadData();
			}
		});
	}

	/**
	 * The data manager steps run one after another on the executor, with theme read after
	 * loadBackgrounds and before loadLibrary. Navigation starts only after all of them return,
	 * back on the UI thread.
	 */
	public void loadData() {
		progressBar.setVisibility(View.VISIBLE);
		ThreadManager.getInstance().getPrimaryExecutor()
				.execute(new Runnable() {

					@Override
					public void run() {
						dataManager.migrateFiles(SplashActivity.this);
						dataManager.loadEncryptedDb(SplashActivity.this);
						dataManager.loadBackgrounds(SplashActivity.this);
						theme = dataManager.getCurrentTheme(SplashActivity.this);
						dataManager.loadLibrary(SplashActivity.this);
						dataManager.ensureQuotesFile(SplashActivity.this);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								continueAfterLoad();
							}
						});
					}
				});
	}

	/**
	 * The interstitial counter goes up only on the first pass, while the data manager is not yet
	 * marked ready; later passes navigate at once. When the ad is shown, navigation waits for the
	 * ad's callback.
	 */
	private void continueAfterLoad() {
		if (!dataManager.isReady()) {
			dataManager.setReady(true);
			SettingsPrefs.setInterstitialCount(this,
					SettingsPrefs.getInterstitialCount(this) + 1);
			if (shouldShowInterstitial()) {
				showInterstitialAd(new Callback() {
					public void onAction() {
						navigateNext();
					}
				});
			} else {
				navigateNext();
			}
		} else {
			navigateNext();
		}
	}

	/**
	 * Picks the next screen: HelpActivity until help has been shown, then MainActivity when
	 * isFirstTime is true, else SettingActivity. Every branch finishes the splash screen, so it
	 * does not stay on the back stack.
	 */
	private void navigateNext() {
		progressBar.setVisibility(View.INVISIBLE);
		if (!SettingsPrefs.isHelpShown(this)) {
			startActivity(new Intent(this, HelpActivity.class));
			finish();
		} else {
			if (SettingsPrefs.isFirstTime(this)) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} else {
				startActivity(new Intent(this, SettingActivity.class));
				finish();
			}
		}
	}

	/**
	 * Rotates the logo from -180 to 0 degrees on the Y axis over 1000 ms. The callback runs on
	 * both end and cancel, so startup continues even if the animation is cut short.
	 */
	private void animateLogo(final Callback callback) {
		if (!isAnimating) {
			isAnimating = true;
			progressBar.setVisibility(View.INVISIBLE);
			logoView.setRotationY(-180);
			AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
			ViewPropertyAnimator propertyAnimator = logoView.animate()
					.rotationY(0).setDuration(1000).setInterpolator(interpolator);
			propertyAnimator.setListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (callback != null) {
						callback.onAction();
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					if (callback != null) {
						callback.onAction();
					}
				}
			});
			propertyAnimator.start();
		} else {
			if (callback != null) {
				callback.onAction();
			}
		}
	}

	/**
	 * A failure while releasing the billing processor is only printed and does not stop teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		try {
			if (billingProcessor != null) {
				billingProcessor.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the user cannot leave the splash screen while startup runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		Logger.debug(TAG, "=============>onProductPurchased");
	}

	@Override
	public void onPurchaseHistoryRestored() {
		Logger.debug(TAG, "=============>onPurchaseHistoryRestored");
	}

	@Override
	public void onBillingError(int errorCode, Throwable t) {
		// On any billing error the app is treated as not pro, left unchecked so the next launch
		// asks again. Startup then continues on the UI thread, because this callback may arrive
		// on another thread.
		SettingsPrefs.setPremium(this, false);
		handler.removeCallbacksAndMessages(null);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isNavigating) {
					isNavigating = true;
					startSplashAnimation();
				}
			}
		});
	}

	@Override
	public void onBillingInitialized() {
		// Purchases are refreshed only when the processor exists and the device is still online.
		if (billingProcessor != null && NetworkUtils.isOnline(this)) {
			handler.removeCallbacksAndMessages(null);
			refreshPurchases();
		}
	}

	/**
	 * Runs on the executor and does nothing unless the processor is initialized and the pro
	 * product's listing can be read. A transaction whose parsed state is PurchasedSuccessfully
	 * marks the purchase as checked and applies it. A missing transaction or any other state
	 * stores premium as false and leaves it unchecked, so the query repeats on the next launch.
	 */
	private void checkPurchase() {
		if (billingProcessor != null && billingProcessor.isInitialized()
				&& billingProcessor.getPurchaseListingDetails("com.cyvevex.colorplayer.pro") != null) {
			TransactionDetails transaction = billingProcessor
					.getPurchaseTransactionDetails("com.cyvevex.colorplayer.pro");
			if (transaction != null) {
				PurchaseInfo info = transaction.purchaseInfo;
				if (info != null
						&& info.parseResponseData().purchaseState == PurchaseInfo.PurchaseState.PurchasedSuccessfully) {
					SettingsPrefs.setPremiumChecked(SplashActivity.this,
							true);
					applyPurchase(true, transaction);
				} else {
					SettingsPrefs.setPremium(this, false);
				}
			} else {
				SettingsPrefs.setPremium(SplashActivity.this, false);
			}
		}
	}

	/**
	 * onBillingResult is posted to the UI thread because checkPurchase runs on the executor.
	 */
	private void applyPurchase(final boolean b, final TransactionDetails transaction) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dataManager.onBillingResult(SplashActivity.this, transaction, b, null);
			}
		});
	}

	/**
	 * Returns true when a permission request was started, so the caller waits for
	 * onRequestPermissionsResult. Returns false when no check is needed, when both permissions are
	 * already granted, or when an exception was thrown. Both permissions are requested together
	 * under request code 1001, after an explanatory dialog when the system says a rationale should
	 * be shown.
	 */
	private boolean requestStoragePermission() {
		try {
			if (VersionUtils.needsPermissionCheck()) {
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat
								.checkSelfPermission(this,
										Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat
							.shouldShowRequestPermissionRationale(
									this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)
							|| ActivityCompat
									.shouldShowRequestPermissionRationale(
											this,
											Manifest.permission.READ_EXTERNAL_STORAGE)) {

						showConfirmDialogWithText(
								R.string.title_confirm,
								String.format(
										getString(R.string.format_request_permision),
										getString(R.string.app_name)),
								R.string.title_grant, R.string.title_cancel,
								new Callback() {

									@Override
									public void onAction() {
										ActivityCompat
												.requestPermissions(
														SplashActivity.this,
														new String[] {
																Manifest.permission.WRITE_EXTERNAL_STORAGE,
																Manifest.permission.READ_EXTERNAL_STORAGE },
														1001);
									}
								}, new Callback() {

									@Override
									public void onAction() {
										onAppExit();
										finish();
									}
								});
					} else {
						ActivityCompat
								.requestPermissions(
										SplashActivity.this,
										new String[] {
												Manifest.permission.WRITE_EXTERNAL_STORAGE,
												Manifest.permission.READ_EXTERNAL_STORAGE },
										1001);

					}
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		try {
			if (requestCode == 1001) {
				// Only the first result is checked, which is WRITE_EXTERNAL_STORAGE given the
				// request order. Example: grantResults {GRANTED, DENIED} continues to
				// setupBilling, while an empty array or a first result of DENIED exits.
				if (grantResults != null && grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setupBilling();
				} else {
					showToastById(R.string.info_permission_denied);
					onAppExit();
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToastById(R.string.info_permission_denied);
			onAppExit();
			finish();
		}
	}
	
	/**
	 * True from the 15th counted launch onward, on every multiple of 3. Example: counts 15, 18 and
	 * 21 show the ad; counts 12, 16 and 17 do not.
	 */
	private boolean shouldShowInterstitial() {
		int count = SettingsPrefs.getInterstitialCount(this);
		return count >= 15 && count % 3 == 0;
	}
}
