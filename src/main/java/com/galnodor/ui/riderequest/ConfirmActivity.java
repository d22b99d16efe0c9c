/*
 * Runs the ride-request screen, from the fare estimate to a driver accepting. fetchFareEstimate
 * calls the fareEstimateNew cloud function, onFareEstimate and parseServices turn the reply into
 * DriverModel entries, and showServices lists them with default services first. Confirming goes
 * through requestRace, canRequestRace and startRequestFlow to startRaceRequest. There
 * RideRequestTask builds and saves a Ride2 off the main thread and schedules RaceStatusTask on a
 * static Timer; scheduled rides go to the bookRace cloud function instead. Acceptance comes from
 * that poll, from local broadcasts handled by handleIntentAction, or from onRideAccepted, and ends
 * in startTrafficActivity. The session data store holds the searching flag, ride status and
 * current ride id, which onCreate and onRestoreInstanceState read to resume a running search.
 */
package com.galnodor.ui.riderequest;

import com.galnodor.models.category.Category;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.faltenreich.skeletonlayout.Skeleton;
import com.faltenreich.skeletonlayout.SkeletonLayoutUtils;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galnodor.MobAppsApplication;
import com.galnodor.R;
import com.galnodor.core.AppNotificationManager;
import com.galnodor.core.AppState;
import com.galnodor.core.Analytics;
import com.galnodor.core.PermissionManager;
import com.galnodor.data.CardType;
import com.galnodor.data.RideStatus;
import com.galnodor.data.SessionManager;
import com.galnodor.data.db.AppRoomDatabase;
import com.galnodor.data.db.models.FavoriteAddress;
import com.galnodor.data.db.models.ServiceEntity;
import com.galnodor.models.PaymentMethods;
import com.galnodor.models.Client;
import com.galnodor.models.CountryConfig;
import com.galnodor.models.DeliveryForm;
import com.galnodor.models.DriverModel;
import com.galnodor.models.FlagValue;
import com.galnodor.models.InDriveConfig;
import com.galnodor.models.Ride2;
import com.galnodor.models.ServiceFlags;
import com.galnodor.services.ForegroundService;
import com.galnodor.ui.adapter.ItemClickListener;
import com.galnodor.ui.adapter.ServiceAdapter;
import com.galnodor.ui.deliveries.DeliveriesActivity;
import com.galnodor.ui.main.MainActivity;
import com.galnodor.ui.ride.rating.RatingActivity;
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida;
import com.galnodor.ui.wallet.WalletActivity;
import com.galnodor.utils.Chronometer;
import com.galnodor.utils.DialogBuilder;
import com.galnodor.utils.DigitUtils;
import com.galnodor.utils.FieldValidator;
import com.galnodor.utils.FormValidator;
import com.galnodor.utils.AppUtils;
import com.galnodor.utils.Constants;
import com.galnodor.utils.MaskTextWatcher;
import com.galnodor.utils.StepPanel;
import com.galnodor.utils.TripFormatter;
import com.parse.ParseACL;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ItemClickListener the ServiceAdapter gets, so taps on a service row arrive in
 * onItemClick. The adapter also receives onServiceSelected as a second callback, which can open
 * the price editor.
 */
public class ConfirmActivity
		extends RideRequestActivityBase
		implements ItemClickListener<DriverModel> {

	private static final String TAG = "ConfirmActivity";

	/**
	 * Error code that both onFareEstimate and RideRequestTask.onPostExecute treat as a voucher
	 * rejection. Both paths clear the stored promotion, set hasVoucher to false, drop the voucher
	 * and call fetchFareEstimate again. Because hasVoucher is then false, the repeated estimate is
	 * sent without cupomId.
	 */
	private static final int ERROR_INVALID_VOUCHER = 255;

	/**
	 * Error code from the ride save that opens the pending-payment sheet. showPaymentSheet then
	 * parses the exception message kept in lastErrorMessage as the amount owed.
	 */
	private static final int ERROR_PENDING_PAYMENT = 666;

	/**
	 * Parse class queried for a fallback service when the estimate call fails with any code other
	 * than ERROR_INVALID_VOUCHER. It is used together with DEFAULT_KEY.
	 */
	public static final String SERVICES_CLASS = "Servicos";

	/**
	 * Column that onFareEstimate filters on with Boolean.TRUE. loadDefaultService receives the
	 * first matching row.
	 */
	public static final String DEFAULT_KEY = "default";

	/**
	 * These KEY_ constants name entries in each service map of the estimate reply, read by
	 * parseServices. fillEstimate writes most of them back into estimateJson, so the saved ride
	 * carries the same figures the server returned for the chosen service.
	 */
	private static final String KEY_FARE_PER_STOP = "farePerStop";

	private static final String KEY_DISCOUNT = "desconto";

	private static final String KEY_DISTANCE = "distance";

	private static final String KEY_TIME = "time";

	private static final String KEY_PRICE = "price";

	private static final String KEY_FINAL_PRICE = "finalPrice";

	private static final String KEY_TAX = "tax";

	private static final String KEY_RETURN_TO_ORIGIN_TAX = "returnToOriginTax";

	private static final String KEY_APP_FEE = "appFee";

	private static final String KEY_FEE = "fee";

	private static final String KEY_CITY = "city";

	/**
	 * The value under this key is a map with "next" and "current" entries, each holding "tipo" and
	 * "horario" integers. parseFlags turns that map into ServiceFlags, and toFlagsMap turns it
	 * back.
	 */
	private static final String KEY_FLAGS = "flags";

	private static final String KEY_STOPS = "stops";

	private static final String KEY_PROMOTION = "promotion";

	/**
	 * KEY_ID and KEY_IS_LIMITED are read from the promotion map in the estimate reply. The limited
	 * flag is compared with the string "true", so a boolean value there would pick the ordinary
	 * promotion dialog.
	 */
	private static final String KEY_ID = "id";

	private static final String KEY_IS_LIMITED = "isLimitedPerDestinations";

	private static final String KEY_HAS_TOLL = "hasToll";

	private static final String KEY_SERVICES = "services";

	/**
	 * Service column holding a JSON object. Its "active" entry turns proposal mode on, and its
	 * "passenger" object is wrapped in an InDriveConfig.
	 */
	private static final String KEY_PROPOSAL_MODE_CONFIG = "proposalModeConfig";

	private static final String KEY_PASSENGER = "passenger";

	private static final String KEY_ACTIVE = "active";

	/**
	 * Reply entry with an outstanding amount. The values "0" and "0.0" count as no pending amount.
	 */
	private static final String KEY_PENDING = "pending";

	/**
	 * Route keys of the estimate reply. A points list takes priority over an encoded polyline.
	 * KEY_POLYLINE is also the bundle key under which onSaveInstanceState stores routePoints
	 * re-encoded.
	 */
	private static final String KEY_POINTS_LOCATIONS = "pointsLocations";

	private static final String KEY_POLYLINE = "polyline";

	/**
	 * Static, so it outlives one activity instance. RideRequestTask and recoverRide replace it
	 * with a new Timer, and cancelRaceTasks purges it, cancels it and sets it to null.
	 */
	private static Timer statusTimer;

	/**
	 * Request codes that onActivityResult switches on: 3 for the wallet opened by openWallet and 4
	 * for the delivery form. openMethodPayment uses the literal code 2 for the payment-method
	 * picker.
	 */
	public static int walletRequestCode = 3;

	public static int deliveryRequestCode = 4;

	/**
	 * Static like statusTimer. Before scheduling a new poll, the code cancels any existing task,
	 * so at most one RaceStatusTask is referenced at a time. showServices also reads it: while it
	 * is non-null, the service panel is not re-shown.
	 */
	private static RaceStatusTask statusTask;

	public static final String DIGITS = "0123456789";

	/**
	 * SecureRandom used only by randomDigits. It picks indexes 0 to 9 into DIGITS.
	 */
	public static Random random = new SecureRandom();

	/**
	 * Pointer to the client row. onCreate sets it from the stored client id, or onClientFetched
	 * sets it after a query by the current user. buildRace and restoreRace create it from the
	 * stored id when it is still null. openDeliveryForm and onTaxIdConfirmed use
	 * app.getCurrentClient() instead.
	 */
	public ParseObject clientUser;

	/**
	 * Panel with the origin text and the final request button. showEstimateCard shows it. While it
	 * is visible, requestRace submits the ride; while it is hidden, requestRace only advances to
	 * it.
	 */
	private LinearLayout confirmPanel;

	/**
	 * Service-list panel. onBackPressed, resetToRequest and cancelSchedule return to it.
	 */
	private LinearLayout requestPanel;

	/**
	 * Date and time picking panel for scheduled rides. showScheduledPanel fades it in.
	 */
	private LinearLayout scheduledPanel;

	private TextInputEditText notesInput;

	private TextInputLayout notesLayout;

	private AppCompatTextView originText;

	/**
	 * Estimate card (R.id.cardServices). toggleEstimateOverlay flips its visibility while a search
	 * starts or ends, and showPaymentSheet hides it behind the pending-payment sheet.
	 */
	private LinearLayout estimateOverlay;

	/**
	 * Last list given to showServices. While it is still null, onActivityResult reloads the
	 * estimate and onRestoreInstanceState rebuilds the list.
	 */
	private ArrayList<DriverModel> services;

	/**
	 * The searching-driver info line (R.id.searchingDriverInfo). onElapsedTick, selectService and
	 * readIntent also look the same view up by id.
	 */
	private AppCompatTextView timeText;

	private SwitchMaterial autoPriceSwitch;

	/**
	 * Kept so showRetryDialog does not stack a second dialog while one is showing.
	 * onRetryDialogDismissed clears it.
	 */
	private AlertDialog retryDialog;

	private TextView hourText;

	private AlertDialog limitDialog;

	private TextView dateText;

	private TextView estimateText;

	/**
	 * Copied from the selected service by fillEstimate. onSaveInstanceState stores it only with a
	 * voucher and only when it is not -1.0.
	 */
	private double discount;

	private AppCompatImageButton changePassengerButton;

	/**
	 * price, finalPrice, tax, farePerStop, returnToOriginTax, appFee, fee, discount, stops and
	 * flags mirror the selected service. fillEstimate sets them all at once and copies them into
	 * estimateJson.
	 */
	private double price;

	private SessionManager userSession;

	private double finalPrice;

	private double tax;

	private String cityId;

	private double farePerStop;

	private double returnToOriginTax;

	/**
	 * Set from config_shortAnimTime in onCreate. Fades started before that run with duration 0.
	 */
	private int animationDuration;

	private BottomSheetDialog requesterSheet;

	private double appFee;

	/**
	 * isPaymentSheetShowing checks both the null reference and isShowing, because onBackPressed
	 * dismisses the sheet without clearing this field.
	 */
	private BottomSheetDialog paymentSheet;

	/**
	 * Pending amount from the estimate reply. fillEstimate writes it into estimateJson under
	 * KEY_PENDING.
	 */
	private double pendingFare;

	private BottomSheetDialog priceSheet;

	private double fee;

	private HashMap<String, HashMap<String, Integer>> flags;

	private FieldValidator fieldValidator;

	/**
	 * requesterName and requesterPhone are set only by onRequesterConfirmClicked, with the phone
	 * reduced to digits. buildRace adds the requestingSomeone entry only when both are non-null.
	 */
	private String requesterName;

	private MobAppsApplication app;

	private String requesterPhone;

	/**
	 * Kept so setPhoneMask can remove the previous watcher before adding one for a new mask.
	 * Otherwise two masks would rewrite the same text.
	 */
	private MaskTextWatcher maskWatcher;

	private String lastErrorMessage;

	/**
	 * Amount owed that the pending-payment sheet shows. capturePayment calls the cloud only while
	 * this is above 0 and the sheet is showing. onCapturePaid resets it to 0, and the bundle keeps
	 * it under "pendencia".
	 */
	private double pendingPayment;

	private AlertDialog paymentLoadingDialog;

	/**
	 * Service-specific texts. They start from the session's message set in onCreate and are
	 * replaced each time a service is selected, restored or read in onPause.
	 */
	private Category messages;

	private LinearLayout searchingPanel;

	private Button cancelButton;

	private RecyclerView servicesList;

	/**
	 * Form returned by DeliveriesActivity. openDeliveryForm sends it back, so reopening the form
	 * keeps earlier input. buildRace reads its notes and requester fields when isDelivery is set.
	 */
	private DeliveryForm deliveryForm;

	private FloatingActionButton backFab;

	private String promotionId;

	private TextView feeText;

	private LinearLayoutCompat paymentMethodContainer;

	private AppCompatTextView paymentMethodText;

	private AppCompatImageView paymentIcon;

	/**
	 * Service the request is built for. showServices preselects the first sorted entry,
	 * selectService changes it, and readIntent or onPause may replace it with the copy stored in
	 * the data store.
	 */
	private DriverModel selectedService;

	private LinearLayoutCompat requestContainer;

	private TextView statusText;

	private Button requestButton;

	private LinearLayoutCompat servicesPanel;

	private NotificationManager notificationManager;

	private AppCompatImageButton scheduleButton;

	private boolean hasVoucher = false;

	/**
	 * 30000 ms: RaceStatusTask first runs 30 s after scheduling and then every 30 s.
	 */
	private final int pollIntervalMs = 30000;

	/**
	 * 900000 ms, that is 15 minutes. onElapsedTick stops the search once the elapsed value reaches
	 * it.
	 */
	private final int maxRaceWaitMs = 900000;

	/**
	 * 10000 ms: the minimum gap between refreshes of the waiting text in onElapsedTick.
	 */
	private final int updateIntervalMs = 10000;

	private long lastTickTime = 0L;

	private ParseObject voucher = null;

	private Chronometer searchChronometer = null;

	private final int defaultStep = 2;

	/**
	 * elapsedRealtime of the last accepted startRaceRequest. The initial 0 lets the first request
	 * through, and onCapturePaid resets it to 0 so a request right after paying is not blocked.
	 */
	private long lastRideRequestTime = 0L;

	/**
	 * Initial payment method id. updatePaymentMethod draws the same id with ic_pay_money and falls
	 * back to it when the card id has no stored card.
	 */
	private String paymentMethodId = "KKmNHsKvow";

	/**
	 * Estimate figures sent with the ride as resultEstimatedPrice. fillEstimate rebuilds it per
	 * service, resetEstimate empties it for manual ones, and buildRace may add inDrivePrice.
	 */
	JSONObject estimateJson = new JSONObject();

	private Integer stops = 0;

	/**
	 * Code of the last ParseException caught in RideRequestTask. onPostExecute switches on it. It
	 * is never reset, and its starting value 0 falls to the default branch.
	 */
	private int lastErrorCode = 0;

	private boolean isDelivery = false;

	/**
	 * Set by buildRace. RideRequestTask rebuilds the ride only when needsRefresh is set and this
	 * is 0 or more than 20000 ms old.
	 */
	private long raceRequestTime = 0L;

	/**
	 * Set by openWallet. It keeps the next showServices from re-showing the service panel, and
	 * that showServices call clears it. It is also saved and restored as "PAYMENT_CARD_ACTIVITY".
	 */
	private boolean returningFromPayment = false;

	/**
	 * Set when the estimate returned a promotion. onDestroy then clears the stored promotion.
	 */
	private boolean promoApplied = false;

	private Skeleton skeleton = null;

	/**
	 * Wait dialog created by showWaitDialog and closed by onRaceErrorDialogClosed.
	 * clearErrorDialog acts on super.errorDialog instead.
	 */
	private AlertDialog errorDialog = null;

	/**
	 * Set by updateRequesterIcon. showRequesterDialog prefills the name and phone only while it is
	 * true.
	 */
	private Boolean requesterConfirmed = Boolean.FALSE;

	/**
	 * Chooses bookRace over startRequestFlow in requestRace. It also makes fetchFareEstimate send
	 * momentOfRequest.
	 */
	private boolean isScheduledRide = false;

	/**
	 * Registered in onCreate for the actions listed there and unregistered in onDestroy.
	 * Broadcasts follow the same handleIntentAction path as intents delivered to onNewIntent.
	 */
	private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "broadcastReceiver:");
			handleIntentAction(intent);
		}
	};

	/**
	 * Click listeners are built once as fields so onCreate can attach the same instance to several
	 * views; requestClickListener serves both requestContainer and requestButton.
	 */
	private final View.OnClickListener requestClickListener = (View v) -> onRequestClicked(v);

	private final View.OnClickListener requesterClickListener = (View v) -> onRequesterClicked(v);

	private final View.OnClickListener dateClickListener = (View v) -> showDatePicker(v);

	private final View.OnClickListener timeClickListener = (View v) -> showTimePicker(v);

	private final View.OnClickListener paymentClickListener = this::openMethodPayment;

	// Polls the ride until a driver accepts it or it gets canceled
	class RaceStatusTask extends TimerTask {

		RaceStatusTask() {
		}

		/**
		 * Runs on the Timer's thread and only builds a query for the status, driver and otherInfos
		 * of the current ride. The decision happens in the getFirstInBackground callback.
		 */
		@Override
		public void run() {
			Log.d(TAG, "TaskRequestAceitar:");
			ParseQuery<ParseObject> query = ParseQuery.getQuery(Constants.RIDE_CLASS);
			query.selectKeys(Arrays.asList(Constants.RIDE_STATUS, Constants.DRIVER, "otherInfos"));
			query.whereEqualTo("objectId", ride.getObjectId());
			query.getFirstInBackground((raceObject, e) -> {
				Log.d(TAG, "getFirstInBackground:");
				if (e == null && raceObject != null) {

					String statusID = raceObject.getParseObject(Constants.RIDE_STATUS).getObjectId();

					Log.d(TAG, "Driver:" + raceObject.getParseObject(Constants.DRIVER) + " status:" + statusID + " idRide:" + ride.getObjectId());
					// Counts as accepted when a driver is set and the status is neither
					// CANCELED_BY_DRIVER nor NOT_ACCEPTED. startTrafficActivity then stops this
					// poll.
					if (raceObject.getParseObject(Constants.DRIVER) != null
							&& !statusID.equals(RideStatus.CANCELED_BY_DRIVER)
							&& !statusID.equals(RideStatus.NOT_ACCEPTED)) {
						// Ride accepted by a driver
						startTrafficActivity();
					} else {
						// A driver cancellation restarts the search with a new ride. Any other
						// unaccepted status leaves the poll running for the next period.
						if (statusID.equals(RideStatus.CANCELED_BY_DRIVER)) {
							Log.d(TAG, "statusID:" + statusID + " next step->recreate race");

							Analytics.ErrorLogger.logEvent("race_canceled_driver", new HashMap<>());
							app.getDataStore().setSearchingDriver(false);
							app.getDataStore().setRideStatus(RideStatus.CANCELED_BY_DRIVER);
							// Clearing ride and setting needsRefresh makes RideRequestTask build a
							// fresh Ride2. startRaceRequest still refuses if the previous request
							// was less than 20000 ms ago, which shows only a toast.
							ride = null;
							needsRefresh = true;
							startRaceRequest();
						}
					}
				}
			});
		}
	}

	private void showServices(ArrayList<DriverModel> raceServices) {

		// No service was loaded
		if (raceServices.isEmpty()) {
			// The no-service dialog's button calls onExitConfirmed, which backs out of the screen.
			showNoServiceDialog();
			return;
		}
		// compareServices sorts default services first. ArrayList.sort is stable, so the rest keep
		// server order. For example, [A, B(default), C] becomes [B, A, C].
		raceServices.sort((o1, o2) -> compareServices(o1, o2));
		selectedService = raceServices.get(0);

		// Messages and the estimate come from the first entry after sorting, which is also the
		// preselected service.
		messages = AppUtils.getServiceMessages(getBaseContext(), raceServices.get(0));
		// Manual services have no prices, so they get an empty estimate object instead of
		// fillEstimate's figures.
		if (!selectedService.isManual()) {
			fillEstimate(selectedService);
		} else {
			resetEstimate();
		}

		services = raceServices;
		ServiceAdapter adapter = new ServiceAdapter(raceServices, this, this::onServiceSelected);
		showRaceProgress(false);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

		servicesList.setLayoutManager(layoutManager);
		servicesList.setAdapter(adapter);

		// The service panel becomes visible only when no status poll exists and the list is not
		// being reloaded after the wallet. Otherwise the search or payment view stays in front.
		if (statusTask == null && !returningFromPayment) {
			servicesPanel.setVisibility(View.VISIBLE);
			updateProposalButton();
			updateScheduleButton();
		}
		returningFromPayment = false;

		// The favorite address update is sent only when tracking is enabled and no ride id is
		// stored, so a running ride does not trigger it.
		String currentRideId = app.getDataStore().getCurrentRideId();
		if (app.getDataStore().getSettings().isFavoriteTrackingEnabled() && (currentRideId == null || currentRideId.isEmpty())) {

			sendFavoriteAddressUpdate("RideRequestActivityStart");

		}

		if (app.getDataStore().getSettings().isEstimateInfoEnabled()) {
			estimateText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs after the expired status is saved; the error argument is not read. The search flags are
	 * reset either way, and the screen returns to main only when isDriverSearching was set by
	 * onCreate or onRestoreInstanceState.
	 */
	private void onStatusSaved(ParseException e) {
		app.getDataStore().setSearchingDriver(false);
		app.getDataStore().setRideStatus(RideStatus.EXPIRED);
		if (isDriverSearching) {
			goToMain(false);
		}
	}

	/**
	 * Fades the scheduled panel in from alpha 0. The service panel is hidden only when the
	 * animation ends, so both are visible during the fade.
	 */
	private void showScheduledPanel() {
		scheduledPanel.setAlpha(0f);
		scheduledPanel.setVisibility(View.VISIBLE);
		scheduledPanel.animate().alpha(1f).setDuration(animationDuration).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				requestPanel.setVisibility(View.GONE);
			}
		});

	}

	private boolean isPaymentSheetShowing() {
		if (paymentSheet == null) {
			return false;
		}
		return paymentSheet.isShowing();
	}

	/**
	 * Boolean.compare(b, a) orders true before false, so default services come first.
	 */
	private static int compareServices(DriverModel a, DriverModel b) {
		return Boolean.compare(b.isDefault(), a.isDefault());
	}

	/**
	 * Runs after the ride is fetched once the 15-minute limit is hit. If a driver accepted in the
	 * meantime, the ride proceeds. Otherwise the foreground service stops and the ride is saved as
	 * expired, with an ACL limited to the current user.
	 */
	private void onRaceRefreshed(ParseObject raceObject, ParseException e) {
		// Set first so any later request builds a new ride rather than reusing the one being
		// expired.
		needsRefresh = true;
		if (e == null && raceObject != null) {

			String statusID = raceObject.getParseObject(Constants.RIDE_STATUS).getObjectId();
			if (raceObject.getParseObject(Constants.DRIVER) != null
					&& !statusID.equals(RideStatus.CANCELED_BY_DRIVER)
					&& !statusID.equals(RideStatus.NOT_ACCEPTED)) {
				String message = messages.getMessage(R.array.request_ride_accepted);
				Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
				Log.d(TAG, "statusID:" + statusID);
				startTrafficActivity();
			} else {
				ForegroundService.Companion.stopService(app);
				ride.setACL(new ParseACL(ParseUser.getCurrentUser()));
				ride.put(Constants.RIDE_STATUS, RideStatus.expiredStatus());
				ride.saveInBackground((ParseException e2) -> onStatusSaved(e2));
			}
		}
	}

	/**
	 * Result of capturePaymentPendent. On success, the sheet closes, the estimate card returns and
	 * the request flow restarts at once. lastRideRequestTime is reset so the 20-second guard in
	 * startRaceRequest does not reject that restart.
	 */
	private void onCapturePaid(Object futureObject, ParseException e) {
		dismissLoading();
		if (e == null) {
			pendingPayment = 0.0;

			if (isPaymentSheetShowing()) {
				paymentSheet.dismiss();
				paymentSheet = null;
			}
			estimateOverlay.setVisibility(View.VISIBLE);

			lastRideRequestTime = 0L;
			startRequestFlow();
		} else {
			// For code 667 the server's message is shown as is; any other code shows the generic
			// error string.
			if (e.getCode() == 667) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.request_generic_error), Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Opens DeliveriesActivity with the origin and destination addresses and descriptions, the
	 * client's name and phone, and the selected service's limits. The result comes back in
	 * onActivityResult under deliveryRequestCode.
	 */
	private void openDeliveryForm() {
		Intent deliveryIntent = new Intent(this, DeliveriesActivity.class);
		deliveryIntent.putExtra("endereco_origem", origin.getAddress());
		deliveryIntent.putExtra("descricao_origem", origin.getDescription());

		deliveryIntent.putExtra("endereco_destino", destination.getAddress());
		deliveryIntent.putExtra("descricao_destino", destination.getDescription());

		if (clientUser == null) {
			clientUser = app.getCurrentClient();
		}

		deliveryIntent.putExtra("nome", clientUser.get("nome").toString());
		deliveryIntent.putExtra("telefone", clientUser.get("telefone").toString());
		deliveryIntent.putExtra("showMessage", selectedService.getShowMessage());
		deliveryIntent.putExtra("maximumValue", selectedService.getMaximumValue());
		deliveryIntent.putExtra("maximumWeight", selectedService.getMaximumWeight());
		deliveryIntent.putExtra("maximumWidth", selectedService.getMaximumWidth());
		deliveryIntent.putExtra("maximumHeight", selectedService.getMaximumHeight());
		if (deliveryForm != null) {
			deliveryIntent.putExtra("KEY_DELIVERY_FORM", deliveryForm);
		}
		startActivityForResult(deliveryIntent, deliveryRequestCode);
	}

	/**
	 * The helper text shows only while the notes field has focus, and is emptied when focus
	 * leaves.
	 */
	private void onNotesFocusChanged(View v, boolean hasFocus) {
		notesLayout.setHelperTextEnabled(hasFocus);
		String msg = hasFocus ? getString(R.string.request_notes_helper) : "";
		notesLayout.setHelperText(msg);
	}

	/**
	 * Chronometer listener. The argument is compared with millisecond constants, so it is treated
	 * as the time since the search started.
	 */
	private void onElapsedTick(long currentTime) {

		// Throttles text updates to one per 10 s. For example, ticks at 12000 and 20000: 12000 - 0
		// > 10000 updates and stores 12000, then 20000 - 12000 = 8000 skips.
		if (currentTime - lastTickTime > updateIntervalMs && !isFinishing() && !isDestroyed()) {
			lastTickTime = currentTime;
			Log.d(TAG, "Passou : 10 segundos");

			// R.id.searchingDriverInfo is the same view that initViews stores in timeText.
			TextView estimate = findViewById(R.id.searchingDriverInfo);
			// The waiting text is replaced only when prices are not hidden and the ride's price is
			// not editable. Editable rides keep the proposal text set by selectService or
			// onPriceConfirmClicked.
			if (estimate != null && messages != null && !userSession.isPriceHidden()) {
				if (ride != null && !ride.isPriceEditable()) {
					estimate.setText(messages.getWaitingMessage());
				}
			}
		}

		// At 900000 the search stops and the estimate card is toggled back.
		if (currentTime >= maxRaceWaitMs) {
			Log.d(TAG, "currentTime > 900000(15 minutos)");
			cancelRaceTasks();
			toggleEstimateOverlay();
			// Refreshes the status of the current ride
			if (ride != null && ride.getObjectId().equalsIgnoreCase(app.getDataStore().getCurrentRideId())) {
				// The timeout notice and the final fetch happen only while this ride is still the
				// stored current ride. onRaceRefreshed then decides between accepted and expired.
				if (!isFinishing() && !isDestroyed()) {
					AppUtils.showNotice(this, getString(R.string.request_timeout_title), messages.getMessage(R.array.request_timeout));
				}
				ride.fetchInBackground((object, e) -> onRaceRefreshed(object, e));

			}
		}
	}

	/**
	 * Entry point for a new search, reached from startRequestFlow, onRetryConfirmed and the
	 * driver-cancel path of RaceStatusTask.
	 */
	private void startRaceRequest() {
		Log.d(TAG, "startTaskRide:");
		// Rejects requests less than 20000 ms apart. For example, a request at 100000 and another
		// at 115000 gives 15000 < 20000, so only a toast is shown.
		if (SystemClock.elapsedRealtime() - lastRideRequestTime < 20000L) {
			Toast.makeText(getBaseContext(), getString(R.string.request_wait_to_retry), Toast.LENGTH_LONG).show();
			return;
		}
		// The stored ride id is cleared before the foreground service starts. RideRequestTask
		// stores the new id after the save.
		userSession.setCurrentRideId(null);
		ForegroundService.Companion.startService(app);
		lastRideRequestTime = SystemClock.elapsedRealtime();
		Analytics.ErrorLogger.logEvent("race_requested", new HashMap<>());

		RideRequestTask rideRequestTask = new RideRequestTask();
		rideRequestTask.execute(new String[0]);

	}

	private void onResetClicked(View v) {
		resetToRequest();

	}

	private void onCancelClicked(View v) {
		super.showCancelRideDialog();
	}

	private void onCancelScheduleClicked(View v) {
		cancelSchedule();
	}

	public static Intent createIntent(Context context) {
		return createIntent(context, null);
	}

	/**
	 * NEW_TASK with SINGLE_TOP lets a running top instance receive the intent in onNewIntent,
	 * which passes it to handleIntentAction. The action is set only when it is non-empty.
	 */
	public static Intent createIntent(Context context, String action) {
		Intent intent = new Intent(context, ConfirmActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (action != null && !action.isEmpty()) {
			intent.setAction(action);
		}
		return intent;
	}

	/**
	 * Button handler of the no-service dialog. It closes the dialog and runs onBackPressed.
	 */
	private void onExitConfirmed(DialogInterface dialog, int which) {
		if (dialog != null) {
			dialog.dismiss();
			onBackPressed();
		}
	}

	/**
	 * Builds "prefix distance/duration suffix" from values divided by 1000 and 60. For example,
	 * 5400 becomes 5.4 for formatDistance, and 900 becomes "15.0". It returns early only when both
	 * are null.
	 */
	private void showEstimate(Double distance, Double time) {
		if (distance == null && time == null) {
			return;
		}

		String durationText = null;
		String distanceText = null;
		String text;

		// A value of exactly 0.0 leaves that part out.
		if (distance != 0.0) {
			distanceText = getString(R.string.request_distance, AppUtils.formatDistance(distance / 1000.0).toString());
		}

		if (time != 0.0) {
			durationText = getString(R.string.request_duration, String.valueOf(time / 60.0));
		}

		// Only a duration uses it alone. Both parts are joined by request_distance_time. Only a
		// distance keeps distanceText as it is.
		if (distanceText == null && durationText != null) {
			distanceText = durationText;
		} else if (durationText != null) {
			distanceText = getString(R.string.request_distance_time, distanceText, durationText);
		}

		if (distanceText != null && !distanceText.isEmpty()) {

			text = TextUtils.concat(getString(R.string.request_estimate_prefix) + " ", distanceText, " " + getString(R.string.request_estimate_suffix)).toString();
			// The text is parsed as HTML in legacy mode, so markup in the string resources is
			// rendered rather than shown.
			estimateText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
		} else {
			// With neither part present, the line is hidden rather than left with old text.
			estimateText.setVisibility(View.GONE);
		}
	}

	private void onBackClicked(View v) {
		onBackPressed();
	}

	/**
	 * Each call builds a new non-cancelable dialog and overwrites paymentLoadingDialog, so
	 * dismissLoading reaches only the latest one.
	 */
	private void showLoadingDialog() {
		if (!isFinishing() && !isDestroyed()) {
			DialogBuilder paymentLoadingBuilder = new DialogBuilder(this, getLayoutInflater())
					.init();
			paymentLoadingBuilder.setView(R.layout.request_loading_dialog);
			paymentLoadingDialog = paymentLoadingBuilder.create();
			if (paymentLoadingDialog != null) {
				paymentLoadingDialog.setCancelable(false);
				paymentLoadingDialog.show();
			}
		}
	}


	/**
	 * When a pending payment id was set, the method switches to the id that updatePaymentMethod
	 * draws with ic_pay_voucher.
	 */
	private void applyPendingPayment() {

		if (pendingPaymentId != null && !pendingPaymentId.isEmpty()) {
			paymentMethodId = "qJ6dyVVMcC";
			updatePaymentMethod("qJ6dyVVMcC");
		}

	}

	/**
	 * Called only through runOnUiThread from dismissLoading, which may run on RideRequestTask's
	 * background thread.
	 */
	private void dismissPaymentLoadingDialog() {
		paymentLoadingDialog.dismiss();
	}

	/**
	 * Button handler of the service-error dialog. It turns credits off and relabels the payment
	 * method without the credits wording.
	 */
	private void onPaymentReset(DialogInterface dialog, int which) {
		if (dialog != null) {
			app.getDataStore().setUsingCredits(Boolean.FALSE);
			paymentMethodText.setText(getString(R.string.request_method_label, getString(PaymentMethods.INSTANCE.paymentMethodName(paymentMethodId))));
			dialog.dismiss();
		}
	}

	/**
	 * Checks run in order: connectivity first, then the card-only method id with a manual service,
	 * then that method id alone. For the card method, capturePayment takes over and this returns
	 * false, so the caller starts nothing itself and the running-search check is skipped.
	 */
	private boolean canRequestRace() {
		if (!AppUtils.isOnline(this)) {
			AppUtils.showSnackbar(this, getString(R.string.request_offline),
					ContextCompat.getColor(getBaseContext(), R.color.request_snackbar_background),
					ContextCompat.getColor(getBaseContext(), R.color.request_icon_inactive));
			return false;
		}

		if (paymentMethodId.equals("VD5cfPDBvE") && selectedService.isManual()) {
			Toast.makeText(getBaseContext(), getString(R.string.request_card_not_for_manual), Toast.LENGTH_LONG).show();
			return false;
		}
		if (paymentMethodId.equals("VD5cfPDBvE")) {
			capturePayment();
			return false;
		}

		// R.id.searchInProgress is searchingPanel. While it is visible, a search is already running.
		if (findViewById(R.id.searchInProgress).getVisibility() == View.VISIBLE) {
			Toast.makeText(getBaseContext(), getString(R.string.request_search_running), Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	/**
	 * Fallback after a failed estimate. The single default service is marked manual, so it is
	 * shown without prices. It replaces the local service table and is displayed. A null result
	 * leaves the wait dialog open with no list.
	 */
	private void loadDefaultService(ParseObject result, ParseException e) {
		if (e == null) {
			if (result != null) {
				ArrayList<DriverModel> defaultServiceList = new ArrayList<>();
				ArrayList<ServiceEntity> services = new ArrayList<>();
				DriverModel defaultService = AppUtils.toService(result);
				defaultService.setManual(true);
				defaultServiceList.add(defaultService);
				services.add(defaultService.toEntity());
				saveServicesLocally(services);
				showServices(defaultServiceList);
			}
		} else {
			e.printStackTrace();
		}
	}

	/**
	 * Runs after the ride is pinned; the pin error is not read. CLEAR_TASK removes this screen
	 * from the back stack, and super.onLeaveRequest runs before the new activity starts.
	 */
	private void openTrafficRide(ParseException e2) {
		Intent intent = new Intent(this, TrafficCorrida.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("idCorrida", ride.getObjectId());
		intent.putExtra("finishRace", false);
		super.onLeaveRequest();
		startActivity(intent);
	}

	/**
	 * Looks up this client's newest ride by createdAt. onLastRaceFound decides where to go from
	 * its status.
	 */
	private void verifyLastRace() {

		Log.d(TAG, "verifyLastRace:");
		ParseQuery<ParseObject> query = ParseQuery.getQuery(Constants.RIDE_CLASS);
		query.whereEqualTo(Constants.CLIENT, ParseObject.createWithoutData(Constants.CLIENT_CLASS, app.getDataStore().getClientId()));
		query.setLimit(1);
		query.orderByDescending("createdAt");
		query.getFirstInBackground((raceObject, e) -> onLastRaceFound(raceObject, e));
	}

	/**
	 * Handles the fareEstimateNew reply. Distance and time come first, so showEstimate and
	 * fillEstimate (via parseServices) see them. The promotion comes before loadVoucher, so the
	 * voucher is attached in the same pass. The route is drawn last.
	 */
	private void onFareEstimate(HashMap results, ParseException e) {
		if (e == null) {
			Analytics.ErrorLogger.logEvent("fare_estimate", new HashMap<>());
			// Missing distance or time keeps the previous values rather than clearing them.
			if (results.get(KEY_DISTANCE) != null) {
				distance = Double.parseDouble(results.get(KEY_DISTANCE).toString());
			}

			if (results.get(KEY_TIME) != null) {
				time = Double.parseDouble(results.get(KEY_TIME).toString());
			}

			if (results.containsKey(KEY_SERVICES)) {
				parseServices((ArrayList) results.get(KEY_SERVICES));
			}

			// Toll on the route
			if (results.get(KEY_HAS_TOLL) != null) {
				// Only a true value raises the toll warning. buildRace later copies hasToll into
				// otherInfos.
				hasToll = Boolean.parseBoolean(results.get(KEY_HAS_TOLL).toString());
				if (hasToll) {
					super.showTollWarning();
				}
			}

			showEstimate(distance, time);

			if (results.get(KEY_CITY) != null) {
				cityId = (String) results.get(KEY_CITY);
			}

			// Promotion returned by the estimate
			if (results.get(KEY_PROMOTION) != null) {
				// The promotion id is stored in the data store because loadVoucher, called below,
				// reads it from there.
				HashMap promotion = (HashMap) results.get(KEY_PROMOTION);
				if (promotion != null) {
					app.getDataStore().setPromotionId((String) promotion.get(KEY_ID));
					promotionId = (String) promotion.get(KEY_ID);
					promoApplied = true;
					if (Objects.equals(promotion.get(KEY_IS_LIMITED), "true")) {
						super.showMessageDialog(R.string.request_limited_promo_title, R.string.request_limited_promo_message);
					} else {
						super.showMessageDialog(R.string.request_promo_title, R.string.request_promo_message);
					}

				}
			}

			loadVoucher();
			updatePaymentMethod(paymentMethodId);

			// Pending value
			if (results.get(KEY_PENDING) != null && !results.get(KEY_PENDING).toString().equals("0") && !results.get(KEY_PENDING).toString().equals("0.0")) {
				// For example, "12.5" sets pendingFare to 12.5 and opens the pending dialog with
				// that text.
				pendingFare = Double.parseDouble(results.get(KEY_PENDING).toString());
				super.showPendingDialog(results.get(KEY_PENDING).toString());
			}

			// Route returned by the server
			if (results.containsKey(KEY_POINTS_LOCATIONS)) {

				// The route is drawn only once the map is loaded. Without a route in the reply, a
				// previously stored encoded route is redrawn, or else only the markers are placed.
				routePoints = AppUtils.toLatLngList((ArrayList) results.get(KEY_POINTS_LOCATIONS));
				if (routePoints != null && mapLoaded && map != null) {
					drawPolyLineOnMap(null);
				}
			} else if (results.containsKey(KEY_POLYLINE)) {
				if (results.get(KEY_POLYLINE) != null) {
					routeEncoded = results.get(KEY_POLYLINE).toString();
					if (mapLoaded && map != null) {
						drawPolyLineOnMap(routeEncoded);
					}
				}
			} else if (mapLoaded && map != null) {
				if (routeEncoded != null) {
					drawPolyLineOnMap(routeEncoded);
				} else {
					setMapMarkers();
				}
			}


		} else {
			e.printStackTrace();
			// A voucher rejection clears the voucher and asks for a new estimate without it.
			if (e.getCode() == ERROR_INVALID_VOUCHER) {
				app.getDataStore().clearPromotion();
				hasVoucher = false;
				voucher = null;
				super.showMessageDialog(R.string.request_invalid_voucher_title, R.string.request_invalid_voucher_message);
				fetchFareEstimate();
			} else {
				// Any other error shows the wait dialog and falls back to the default service from
				// SERVICES_CLASS.
				showWaitDialog();
				ParseQuery<ParseObject> query = ParseQuery.getQuery(SERVICES_CLASS);
				query.whereEqualTo(DEFAULT_KEY, Boolean.TRUE);
				query.getFirstInBackground((result, e2) -> loadDefaultService(result, e2));
			}
		}
	}

	/**
	 * Only a ride created today counts. Accepted, driver on the way and driver arrived go to the
	 * ride screen, and waiting resumes polling. Other statuses of today's ride only store the
	 * status. Without a ride from today, the state is reset and the screen returns to main.
	 */
	private void onLastRaceFound(ParseObject raceObject, ParseException e) {
		Log.d(TAG, "getFirstInBackground:");

		if (e == null && raceObject != null && DateUtils.isToday(raceObject.getCreatedAt().getTime())) {
			ride = (Ride2) raceObject;
			String status = ride.getParseObject(Constants.RIDE_STATUS).getObjectId();


			app.getDataStore().setRideStatus(status);
			Log.d(TAG, "status:" + status);
			if (status.equalsIgnoreCase(RideStatus.ACCEPTED) ||
					status.equalsIgnoreCase(RideStatus.DRIVER_ON_WAY) ||
					status.equalsIgnoreCase(RideStatus.DRIVER_ARRIVED)) {
				startTrafficActivity();
				return;
			}
			if (status.equals(RideStatus.WAITING_DRIVER)) {
				recoverRide();
			}
		} else {
			app.getDataStore().setRideStatus(RideStatus.NONE);
			app.getDataStore().setSearchingDriver(false);
			goToMain(false);
		}
	}

	/**
	 * Shown when requiresCard is true and by error 4999. It is rebuilt only when no retry dialog
	 * is showing.
	 */
	private void showRetryDialog() {

		if (retryDialog == null || !retryDialog.isShowing()) {
			retryDialog = new AlertDialog.Builder(this).create();
			retryDialog.setTitle(getString(R.string.request_retry_title));
			retryDialog.setCancelable(false);
			retryDialog.setMessage(getString(R.string.request_retry_message));
			retryDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.request_understood), (dialog, which) -> onRetryDialogDismissed(dialog, which));

			retryDialog.show();
		}
	}

	/**
	 * Result of a fetch after the "racingAccepted" broadcast. Unlike RaceStatusTask, it excludes
	 * CANCELED rather than NOT_ACCEPTED. A canceled ride stores its status and calls setupViews to
	 * bring back the estimate card.
	 */
	private void onRaceFetched(ParseObject currentRace, ParseException e) {

		if (e == null && currentRace != null) {

			String statusId = currentRace.getParseObject(Constants.RIDE_STATUS).getObjectId();
			Log.d(TAG, "currentRace.fetchInBackground:  Status:" + statusId);
			if (currentRace.getParseObject(Constants.DRIVER) != null
					&& !statusId.equals(RideStatus.CANCELED_BY_DRIVER)
					&& !statusId.equals(RideStatus.CANCELED)) {
				startTrafficActivity();
			} else if (statusId.equals(RideStatus.CANCELED_BY_DRIVER) || statusId.equals(RideStatus.CANCELED)) {
				Analytics.ErrorLogger.logEvent("race_canceled_driver", new HashMap<>());
				app.getDataStore().setRideStatus(statusId);
				setupViews();
			}
		}
	}

	private Boolean hasName(TextInputEditText nameInput) {
		return (nameInput.getText() != null && !nameInput.getText().toString().isEmpty());
	}

	/**
	 * Records that the notice was seen, so startRequestFlow skips the driver notice next time,
	 * then starts the request.
	 */
	private void onRetryConfirmed(DialogInterface dialog, int which) {
		app.getDataStore().setDriverNoticeSeen();
		startRaceRequest();
	}

	/**
	 * Callback the adapter receives alongside onItemClick. Services with an editable price open
	 * the price editor right after selection.
	 */
	private void onServiceSelected(DriverModel service) {

		selectService(service);
		if (service.isPriceEditable()) {
			showPriceEditor();
		}
	}

	/**
	 * Saves the ride with a blocking ride.save() in doInBackground. The UI follow-up runs in
	 * onPostExecute, where lastErrorCode picks the error handling.
	 */
	private class RideRequestTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... args) {

			Log.d(TAG, "doInBackground:");
			// Does nothing while a search is already flagged. It returns false without touching
			// lastErrorCode, so onPostExecute acts on the code left by an earlier failure, or on 0
			// (the default branch).
			if (!app.getDataStore().isSearchingDriver()) {
				try {
					// The ride is rebuilt only when needsRefresh is set and 20000 ms have passed
					// since the last build. Otherwise the existing ride is saved again, as happens
					// with a ride restored from the "race" extra.
					if (needsRefresh
							&& (raceRequestTime == 0L || SystemClock.elapsedRealtime() - raceRequestTime > 20000L)) {
						buildRace();
					}

					// PENDING is stored before the save. If the app stops mid-save, onCreate sees
					// PENDING and checks the server with verifyLastRace.
					app.getDataStore().setRideStatus(RideStatus.PENDING);
					updateServiceRide();
					ride.save();
					// The ride id exists only after the save, so the data store is updated
					// afterwards. The search flag, proposal mode and service are kept so a later
					// start can resume.
					app.getDataStore().setCurrentRideId(ride.getObjectId());
					app.getDataStore().setSearchingDriver(true);
					app.getDataStore().setProposalMode(ride.isProposalMode());
					app.getDataStore().setSelectedService(selectedService);
					app.getDataStore().setRideStatus(RideStatus.WAITING_DRIVER);
					// Tells the foreground service that a new ride id is stored.
					Intent intent = new Intent(ForegroundService.ACTION_NEW_RIDE_REQUEST_NAME);
					LocalBroadcastManager.getInstance(ConfirmActivity.this).sendBroadcast(intent);
					if (statusTask != null) {
						statusTask.cancel();
						statusTask = null;
					}
					statusTask = new RaceStatusTask();
					statusTimer = new Timer();
					// The first poll runs after one full 30 s interval.
					statusTimer.schedule(statusTask, pollIntervalMs, pollIntervalMs);
					dismissLoading();
					return true;
				} catch (ParseException e) {
					lastErrorCode = e.getCode();
					lastErrorMessage = e.getMessage();
					dismissLoading();
					app.getDataStore().setSearchingDriver(false);
					app.getDataStore().setRideStatus(RideStatus.NONE);
					return false;
				}
			}

			return false;
		}

		/**
		 * Runs on the main thread. Any failure stops the foreground service before the
		 * code-specific handling.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				showRideStatus();
			} else {
				ForegroundService.Companion.stopService(ConfirmActivity.this);
				switch (lastErrorCode) {
					case 201:
						showCardError();
						break;
					case 209:
						showPaymentFailed();
						break;
					case ERROR_INVALID_VOUCHER:
						// Voucher does not match the ride
						app.getDataStore().clearPromotion();
						// The voucher is dropped, the screen steps back with onBackPressed, and a
						// new estimate is requested without the voucher.
						hasVoucher = false;
						voucher = null;
						showAlert(getString(R.string.request_voucher_not_for_ride));
						onBackPressed();
						fetchFareEstimate();
						break;
					case 266:
						// The message is followed directly by the enabled cities from the
						// settings.
						showAlert(getString(R.string.request_city_not_enabled) + app.getDataStore().getSettings().getEnabledCities());
						break;
					case 269:
						showAlert(getString(R.string.request_error_269));
						break;
					case 303:
						// Opens the tax id prompt; onTaxIdConfirmed saves the number on the
						// client.
						showTaxIdPrompt();
						break;
					case 403:
						showServiceError();
						break;
					case ERROR_PENDING_PAYMENT:
						showPaymentSheetAsync();
						break;
					case 1001:
						showAlert(getString(R.string.request_error_1001));
						break;
					case 1010:
						showAlert(getString(R.string.request_card_not_found));
						break;
					// Like the voucher case, it steps back and reloads the estimate.
					case 3001:
						showAlert(getString(R.string.request_error_3001));
						onBackPressed();
						fetchFareEstimate();
						break;
					case 4998:
						showLimitDialog();
						break;
					case 4999:
						showRetryDialog();
						break;
					default:
						// Any unlisted code, including 0, checks the newest ride on the server to
						// resync.
						verifyLastRace();
						break;
				}

			}
		}

		/**
		 * Shows the loading dialog before the background work; doInBackground dismisses it on both
		 * outcomes.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}
	}


	/**
	 * Posts to the UI thread so the sheet can be opened from any caller.
	 */
	private void showPaymentSheetAsync() {
		runOnUiThread(this::showPaymentSheet);
	}

	/**
	 * Charges the pending amount only while it is above 0 and the sheet is showing. Otherwise the
	 * request flow continues directly, which is how canRequestRace's card branch proceeds without
	 * a debt.
	 */
	private void capturePayment() {
		if (pendingPayment > 0.0 && isPaymentSheetShowing()) {
			showProgress();
			HashMap<String, Object> params = new HashMap<>();
			params.put("clientId", clientUser.getObjectId());
			params.put("cardId", app.getDataStore().getCardId());
			ParseCloud.callFunctionInBackground("capturePaymentPendent", params, (Object futureObject, ParseException e) -> onCapturePaid(futureObject, e));
		} else {
			startRequestFlow();
		}
	}

	private void onRequestClicked(View v) {
		requestRace();
	}

	private void enableScheduledRide() {
		isScheduledRide = true;
		updateScheduleIcon(Boolean.TRUE);
		showScheduledPanel();
	}

	private void onRequesterClicked(View v) {
		showRequesterDialog();
	}

	/**
	 * Bottom sheet for proposing a price. It is not cancelable, so only confirm or reset closes
	 * it. The input starts at the proposal price, and the title shows the final price. The steps
	 * of the plus and minus buttons come from getPriceStep.
	 */
	private void showPriceEditor() {

		if (priceSheet == null || !priceSheet.isShowing()) {
			priceSheet = new BottomSheetDialog(this, R.style.RequestBottomSheet);
			priceSheet.setContentView(R.layout.request_price_sheet);
			String priceValue = TripFormatter.formatPrice(selectedService.getFinalPrice(), this);
			AppCompatTextView title = priceSheet.findViewById(R.id.priceSheetTitle);
			AppCompatTextView maxPriceText = priceSheet.findViewById(R.id.priceSheetMinimum);
			TextInputLayout priceLayout = priceSheet.findViewById(R.id.priceInputLayout);
			TextInputEditText priceInput = priceSheet.findViewById(R.id.priceInput);
			AppCompatImageButton resetButton = priceSheet.findViewById(R.id.priceReset);
			Button increasePrice = priceSheet.findViewById(R.id.priceIncrease);
			Button decreasePriced = priceSheet.findViewById(R.id.priceDecrease);
			Button confirmButton = priceSheet.findViewById(R.id.priceConfirm);
			if (priceInput != null) {
				priceInput.setOnFocusChangeListener((v, hasFocus) -> onPriceFocusChanged(priceInput, v, hasFocus));
			}
			if (confirmButton != null) {
				confirmButton.setOnClickListener(v -> onPriceConfirmClicked(priceInput, maxPriceText, decreasePriced, v));
			}

			if (maxPriceText != null) {
				maxPriceText.setText(getString(R.string.request_minimum_price,
						TripFormatter.formatPrice(selectedService.getMinimumPrice(), this)));

			}

			if (resetButton != null) {
				resetButton.setOnClickListener(this::onPriceResetClicked);
			}


			if (priceInput != null) {

				priceInput.setText(TripFormatter.formatAmount(selectedService.getProposalPrice(), this));
			}


			if (increasePrice != null) {
				increasePrice.setText("+" + TripFormatter.formatAmount(selectedService.getPriceStep(), this));
				increasePrice.setOnClickListener(
						v -> onPriceIncrementClicked(priceInput, maxPriceText, decreasePriced, v));
			}

			if (decreasePriced != null) {
				decreasePriced.setText("-" + TripFormatter.formatAmount(selectedService.getPriceStep(), this));
				decreasePriced.setOnClickListener(
						v -> onPriceDecrementClicked(priceInput, maxPriceText, decreasePriced, v));
			}

			if (title != null) {
				title.setText(getString(R.string.request_price_title, priceValue));
			}
			if (priceLayout != null) {
				priceLayout.setPrefixText(app.getDataStore().getCountry().getCurrencySymbol());
			}


			priceSheet.setCancelable(false);
			priceSheet.show();

			Analytics.ErrorLogger.logEvent("in_drive_client_open_edit_price_dialog", new HashMap<>());
		}

	}

	/**
	 * The chosen day is compared with the stored pickup; c keeps the current time of day. Choosing
	 * a day before the stored one shows the invalid-date dialog, so the picker can move the pickup
	 * only forward.
	 */
	private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		final Calendar c = Calendar.getInstance();

		c.set(year, monthOfYear, dayOfMonth);
		if (c.compareTo(pickupTime) < 0) {
			showInvalidDateDialog();
		} else {
			pickupTime.set(year, monthOfYear, dayOfMonth);
			updateDateLabel();
		}
	}

	private void showDatePicker(View v) {

		Dialog dialog = new DatePickerDialog(this, R.style.RequestDatePicker,
				(view, year, monthOfYear, dayOfMonth) -> onDateSet(view, year, monthOfYear, dayOfMonth),

				pickupTime.get(Calendar.YEAR),
				pickupTime.get(Calendar.MONTH),
				pickupTime.get(Calendar.DAY_OF_MONTH));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * Each element is a map with a "service" ParseObject plus per-service pricing entries. Every
	 * item is saved to the local table and then shown.
	 */
	private void parseServices(ArrayList services) {

		ArrayList<ServiceEntity> servicesSaves = new ArrayList<>();
		ArrayList<DriverModel> list = new ArrayList<>();
		for (int i = 0; i < services.size(); i++) {
			DriverModel item = new DriverModel();
			HashMap valueObject = (HashMap) services.get(i);

			ParseObject serviceObject = ((ParseObject) valueObject.get("service"));
			if (serviceObject.has("icone")) {
				ParseFile icon = serviceObject.getParseFile("icone");
				item.setIconUrl(icon.getUrl());
			}
			// Failures in flags, return tax or stops are only printed, and the item is still built
			// without those values.
			try {
				HashMap flags = ((HashMap) valueObject.get(KEY_FLAGS));
				if (flags != null) {
					item.setFlags(parseFlags(flags));
				}

				Object returnToOriginTax = valueObject.get(KEY_RETURN_TO_ORIGIN_TAX);
				if (returnToOriginTax != null) {
					item.setReturnToOriginTax(Double.parseDouble(returnToOriginTax.toString()));
				}

				Object stops = valueObject.get(KEY_STOPS);
				if (stops != null) {
					item.setStops(Integer.parseInt(stops.toString()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (valueObject.get(KEY_APP_FEE) != null) {
				// Commas become dots first. For example, "2,50" gives 2.5.
				item.setAppFee(Double.parseDouble(valueObject.get(KEY_APP_FEE).toString().replace(",", ".")));
			}

			// Missing transport limits default to 0.0 and showMessage to false, so
			// openDeliveryForm always has values to send.
			if (serviceObject.has("objectTransport")) {
				Map objectTransport = serviceObject.getMap("objectTransport");
				if (objectTransport != null) {

					Object maximumHeight = objectTransport.get("maximumHeight");
					if (maximumHeight == null) {
						maximumHeight = 0.0;
					}

					Object maximumWeight = objectTransport.get("maximumWeight");
					if (maximumWeight == null) {
						maximumWeight = 0.0;
					}

					Object maximumWidth = objectTransport.get("maximumWidth");
					if (maximumWidth == null) {
						maximumWidth = 0.0;
					}

					Object maximumValue = objectTransport.get("maximumValue");
					if (maximumValue == null) {
						maximumValue = 0.0;
					}

					Object showMessage = objectTransport.get("showMessage");
					if (showMessage == null) {
						showMessage = Boolean.FALSE;
					}

					item.setMaximumHeight(Double.parseDouble(maximumHeight.toString()));
					item.setMaximumWeight(Double.parseDouble(maximumWeight.toString()));
					item.setMaximumWidth(Double.parseDouble(maximumWidth.toString()));
					item.setMaximumValue(Double.parseDouble(maximumValue.toString()));
					item.setShowMessage(Boolean.parseBoolean(showMessage.toString()));

				}
			}

			if (serviceObject.containsKey("iconBase64")) {
				item.setIconBase64(serviceObject.getString("iconBase64"));
			}

			// An empty mapIcon is ignored, keeping whatever DriverModel holds by default.
			if (serviceObject.containsKey("mapIcon") && !Objects.equals(serviceObject.getString("mapIcon"), "")) {
				item.setMapIcon(serviceObject.getString("mapIcon"));
			}

			if (serviceObject.containsKey("description")) {
				item.setDescription(serviceObject.getString("description"));
			}


			item.setName(serviceObject.getString("nome"));

			// The "default" column wins. Without it, the "ativo" value decides the default, which
			// compareServices sorts on.
			if (serviceObject.containsKey("default")) {
				item.setDefault(serviceObject.getBoolean("default"));
			} else {
				item.setDefault(serviceObject.getBoolean("ativo"));
			}

			HashMap tipo = (HashMap) serviceObject.get("tipo");
			item.setType((String) tipo.get("tipo"));
			item.setVehicle((String) tipo.get("veiculo"));

			// The fee is kept as a string. A fee above 1.0 reveals the higher-price notice, for
			// example 1.2 shows it and 1.0 does not.
			if (valueObject.get(KEY_FEE) != null) {
				item.setFee(valueObject.get(KEY_FEE).toString());

				if (Double.parseDouble(valueObject.get(KEY_FEE).toString()) > 1.0) {
					feeText.setVisibility(View.VISIBLE);
				}
			}

			// The presence of a "manual" key marks a service without prices; then none of the
			// price fields are read.
			if (!valueObject.containsKey("manual")) {
				if (valueObject.get(KEY_FINAL_PRICE) != null) {

					// An Integer value is boxed into a Double directly; anything else is parsed
					// from its text.
					if (valueObject.get(KEY_FINAL_PRICE) instanceof Integer) {
						item.setFinalPrice(new Double((Integer) valueObject.get(KEY_FINAL_PRICE)));
					} else {
						item.setFinalPrice(Double.valueOf(valueObject.get(KEY_FINAL_PRICE).toString()));
					}
				}

				if (valueObject.containsKey(KEY_TAX)) {
					item.setTax(Double.valueOf(valueObject.get(KEY_TAX).toString()));
				}
				if (valueObject.containsKey(KEY_FARE_PER_STOP)) {
					item.setFarePerStop(Double.valueOf(valueObject.get(KEY_FARE_PER_STOP).toString()));
				}

				// Proposal mode starts from the estimated price
				if (serviceObject.containsKey(KEY_PROPOSAL_MODE_CONFIG)) {
					// With proposal mode active, the proposal starts at the estimated final price.
					// The passenger config sets the proposal bounds in InDriveConfig.
					try {
						JSONObject proposalConfig = serviceObject.getJSONObject(KEY_PROPOSAL_MODE_CONFIG);
						if (proposalConfig != null) {
							if (proposalConfig.has(KEY_ACTIVE)) {
								item.setProposalActive(proposalConfig.getBoolean(KEY_ACTIVE));
								if (item.isProposalActive()) {
									item.setProposalPrice(item.getFinalPrice());
								}

							}
							if (proposalConfig.has(KEY_PASSENGER)) {
								JSONObject passenger = proposalConfig.getJSONObject(KEY_PASSENGER);
								InDriveConfig inDriveConfig = new InDriveConfig(passenger);
								item.setInDriveConfig(inDriveConfig);
							}
						}


					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (valueObject.containsKey(KEY_DISCOUNT)) {
					item.setDiscount(Double.valueOf(valueObject.get(KEY_DISCOUNT).toString()));
				}

				// The price entry is cast to String before parsing.
				item.setPrice(Double.valueOf(((String) valueObject.get(KEY_PRICE))));
			} else {
				item.setManual(true);
			}

			item.setId(serviceObject.getObjectId());
			list.add(item);
			servicesSaves.add(item.toEntity());
		}
		saveServicesLocally(servicesSaves);
		showServices(list);
	}

	/**
	 * Combines the pickup day with the chosen time. The time must not be in the past and must be
	 * at least one hour ahead.
	 */
	private void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		final Calendar c = Calendar.getInstance();

		c.set(pickupTime.get(Calendar.YEAR), pickupTime.get(Calendar.MONTH), pickupTime.get(Calendar.DAY_OF_MONTH));
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);

		if (c.compareTo(Calendar.getInstance()) < 0) {
			showInvalidDateDialog();
		} else if ((c.getTime().getTime() - new Date().getTime()) / (60 * 60 * 1000L) < 1L) {
			showMinimumTimeDialog();
		} else {
			pickupTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			pickupTime.set(Calendar.MINUTE, minute);
			updateTimeLabel();
		}
	}

	private void showTimePicker(View v) {

		// The last argument false opens a 12-hour picker; updateTimeLabel still shows "HH:mm".
		TimePickerDialog dialog = new TimePickerDialog(this, R.style.RequestTimePicker,
				(view, hourOfDay, minute) -> onTimeSet(view, hourOfDay, minute),
				pickupTime.get(Calendar.HOUR_OF_DAY),
				pickupTime.get(Calendar.MINUTE),
				false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * For a country with a phone mask, non-empty digits plus the mask check pass at once. In every
	 * other case, the country prefix and raw text are checked against the country code by
	 * FormValidator.
	 */
	private Boolean isPhoneValid(TextInputEditText phoneInputLayout) {
		if (phoneInputLayout.getText() != null) {
			if (userSession.getCountry().hasPhoneMask()
					&& !DigitUtils.onlyDigits(phoneInputLayout.getText().toString()).isEmpty()
					&& fieldValidator.isValidPhone(phoneInputLayout)) {
				return Boolean.TRUE;
			}
			return FormValidator.INSTANCE.isValidPhone(userSession.getCountry().getPhonePrefix() + phoneInputLayout.getText().toString(), userSession.getCountry().getCountryCode());
		}

		return Boolean.FALSE;
	}

	private void onScheduleClicked(View v) {
		enableScheduledRide();
	}

	/**
	 * Copies the service's figures into the fields and into a new estimateJson. An exception is
	 * only printed, leaving whatever was put before it.
	 */
	private void fillEstimate(DriverModel item) {
		try {
			estimateJson = new JSONObject();

			price = item.getPrice();
			finalPrice = item.getFinalPrice();
			tax = item.getTax();
			farePerStop = item.getFarePerStop();
			discount = item.getDiscount();
			if (item.getFlags() != null) {
				flags = toFlagsMap(item.getFlags());
			} else {
				flags = null;
			}
			stops = item.getStops();
			returnToOriginTax = item.getReturnToOriginTax();
			appFee = item.getAppFee();

			// A missing fee counts as 0.0.
			if (item.getFee() != null) {
				fee = Double.parseDouble(item.getFee());
			} else {
				fee = 0.0;
			}

			// Time and distance come from the activity fields set by onFareEstimate, not from the
			// service.
			estimateJson.put(KEY_TIME, time);
			estimateJson.put(KEY_DISTANCE, distance);
			estimateJson.put(KEY_PRICE, price);
			estimateJson.put(KEY_FINAL_PRICE, finalPrice);
			estimateJson.put(KEY_DISCOUNT, discount);
			estimateJson.put(KEY_TAX, tax);
			estimateJson.put(KEY_FARE_PER_STOP, farePerStop);
			estimateJson.put(KEY_RETURN_TO_ORIGIN_TAX, returnToOriginTax);
			estimateJson.put(KEY_APP_FEE, appFee);
			estimateJson.put(KEY_PENDING, pendingFare);
			estimateJson.put(KEY_FEE, fee);
			estimateJson.put(KEY_STOPS, stops);

			if (flags != null) {
				estimateJson.put(KEY_FLAGS, flags);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onAutoPriceChanged(CompoundButton buttonView, boolean isChecked) {
		super.onAutoPriceToggled(isChecked);

	}

	/**
	 * Resumes a search for the current ride. It starts the foreground service or re-announces the
	 * ride to a running one, shows the searching view and restarts the 30 s poll.
	 */
	private void recoverRide() {
		Log.d(TAG, "recoverRideInProgress:");

		if (!ForegroundService.Companion.isRunning(this)) {
			ForegroundService.Companion.startService(app);
		} else {
			// The service is already running but still holds the previous ride id
			updateServiceRide();
			Intent intent = new Intent(ForegroundService.ACTION_NEW_RIDE_REQUEST_NAME);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		showRideStatus();
		if (statusTask != null) {
			statusTask.cancel();
			statusTask = null;
		}
		statusTask = new RaceStatusTask();
		statusTimer = new Timer();
		statusTimer.schedule(statusTask, pollIntervalMs, pollIntervalMs);
	}

	/**
	 * Used for manual services. buildRace does not send resultEstimatedPrice for those.
	 */
	private void resetEstimate() {
		estimateJson = new JSONObject();
	}

	/**
	 * Stores the client id found by the user query. On error, clientUser stays null until
	 * buildRace or restoreRace fills it.
	 */
	private void onClientFetched(ParseObject clientObject, ParseException e) {
		if (e == null) {
			app.getDataStore().setClientId(clientObject.getObjectId());
			clientUser = ParseObject.createWithoutData(Constants.CLIENT_CLASS, clientObject.getObjectId());
		}
	}

	private void onFabClicked(View v) {
		onBackPressed();

	}

	/**
	 * Returns to the service list after the delivery form is declined. It does the same map
	 * cleanup as the confirm branch of onBackPressed.
	 */
	private void resetRequestView() {

		findViewById(R.id.originMaker).setVisibility(View.GONE);
		findViewById(R.id.cardCurrentLocationInfo).setVisibility(View.INVISIBLE);
		if (originPin != null) {
			origin.setLatLng(originPin.getPosition());
		}
		if (routePolyline != null) {
			routePolyline.remove();
		}
		if (destinationMarker != null) {
			destinationMarker.remove();
		}
		super.drawPolyLineOnMap(null);
		statusText.setText(R.string.request_button);
		setMapMarkers();
		confirmPanel.setVisibility(View.GONE);
		requestPanel.setVisibility(View.VISIBLE);

		updateProposalButton();
		requestPanel.animate().alpha(1f).setDuration(animationDuration).setListener(null);
	}

	/**
	 * Kotlin callback for observePaymentMethod. The Unit return type needs a value, and null is
	 * returned.
	 */
	private Unit onPaymentChanged(String paymentMethod) {
		paymentMethodId = paymentMethod;
		updatePaymentMethod(paymentMethod);
		return null;
	}

	private void onSheetCloseClicked(View v) {
		// R.id.cardServices is estimateOverlay, which showPaymentSheet hid.
		findViewById(R.id.cardServices).setVisibility(View.VISIBLE);
		if (isPaymentSheetShowing()) {
			paymentSheet.dismiss();
			paymentSheet = null;
		}
	}

	/**
	 * Clears the service table before inserting, so it holds only the latest list.
	 */
	private void saveServicesLocally(ArrayList<ServiceEntity> services) {
		AppRoomDatabase.DatabaseHolder holder = AppRoomDatabase.HOLDER;
		holder.getInstance(this).serviceDao().clear();
		holder.getInstance(this).serviceDao().insertAll(services);
	}

	/**
	 * Binds the views and sets up the bottom sheet. onCreate calls it before attaching any
	 * listener, since those fields are null until here.
	 */
	private void initViews() {
		BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheet));

		// 200 dp peek height, not hideable, starting expanded.
		bottomSheetBehavior.setPeekHeight(AppUtils.dpToPx(this, 200));

		bottomSheetBehavior.setHideable(false);

		// Start in expanded state
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

		// Disable clicks on the list when the bottom sheet is dragging or expanded
		bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				RecyclerView recyclerView = findViewById(R.id.inDriveProposals);

				// While the sheet is expanded or dragging, the proposals list beneath does not
				// take clicks and is dimmed to 0.85.
				if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_DRAGGING) {
					recyclerView.setClickable(false);
					recyclerView.setAlpha(0.85f);
				} else {
					recyclerView.setClickable(true);
					recyclerView.setAlpha(1f);
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
		});

		backFab = findViewById(R.id.backButton);
		cancelButton = findViewById(R.id.cancelButton);
		servicesList = findViewById(R.id.serviceList);
		searchingPanel = findViewById(R.id.searchInProgress);
		feeText = findViewById(R.id.higherPrices);
		timeText = findViewById(R.id.searchingDriverInfo);
		timeText.setGravity(Gravity.CENTER);
		paymentMethodContainer = findViewById(R.id.paymentMethodContainer);
		paymentMethodText = findViewById(R.id.paymentMethodLabel);
		paymentIcon = findViewById(R.id.paymentMethodIcon);
		requestContainer = findViewById(R.id.continueButton);
		statusText = findViewById(R.id.btnContinueTitle);
		requestButton = findViewById(R.id.requestRideButton);
		servicesPanel = findViewById(R.id.optionsContainer);
		confirmPanel = findViewById(R.id.continueLayout);
		scheduleButton = findViewById(R.id.btnSchedule);
		requestPanel = findViewById(R.id.ServicesLayout);
		scheduledPanel = findViewById(R.id.scheduleLayout);
		hourText = findViewById(R.id.selectTime);
		dateText = findViewById(R.id.selectDate);
		estimateOverlay = findViewById(R.id.cardServices);
		notesInput = findViewById(R.id.txtComplementInput);
		originText = findViewById(R.id.txtAddress);
		changePassengerButton = findViewById(R.id.changePassenger);
		notesLayout = findViewById(R.id.txtComplementLayout);
		estimateText = findViewById(R.id.distanceAndTimeText);
		autoPriceSwitch = findViewById(R.id.inDriveAutoAccept);
		notesInput.setOnFocusChangeListener((v, hasFocus) -> {
			onNotesFocusChanged(v, hasFocus);
		});

		AppCompatTextView confirmButton = findViewById(R.id.rideScheduleCancelButton);
		AppCompatButton cancelSchedule = findViewById(R.id.rideScheduleButton);


		confirmButton.setOnClickListener((View v) -> {
			onResetClicked(v);
		});
		cancelSchedule.setOnClickListener((View v) -> {
			onCancelScheduleClicked(v);
		});
		AppCompatTextView backButton = findViewById(R.id.rideRequestCancel);
		backButton.setOnClickListener((View v) -> {
			onBackClicked(v);
		});
	}

	/**
	 * Charging needs a stored card id; without one, only a toast is shown.
	 */
	private void onPayClicked(View v) {
		if (app.getDataStore().getCardId() != null) {
			capturePayment();
		} else {
			Toast.makeText(this, R.string.request_no_card, Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Books a scheduled ride through the bookRace cloud function. The destination coordinates stay
	 * an empty list when there is no destination, and cityId is sent only when known.
	 * whenToCallRaceMs is the pickup time in milliseconds.
	 */
	private void bookRace() {
		try {
			showProgress();

			HashMap<String, Object> params = new HashMap<>();
			ArrayList<Double> originCoordinates = new ArrayList<>();
			originCoordinates.add(origin.getLatLng().latitude);
			originCoordinates.add(origin.getLatLng().longitude);

			ArrayList<Double> destinyCoordinates = new ArrayList<>();
			if (destination.getLatLng() != null) {
				destinyCoordinates.add(destination.getLatLng().latitude);
				destinyCoordinates.add(destination.getLatLng().longitude);
			}

			params.put("originText", origin.getAddress());
			params.put("originCoordinates", originCoordinates);
			params.put("destinyText", destination.getAddress());
			params.put("destinyCoordinates", destinyCoordinates);
			params.put("estimatedPrice", selectedService.getFinalPrice());
			params.put("estimatedDistance", distance);
			params.put("paymentMethodId", paymentMethodId);
			if (cityId != null && !cityId.isEmpty()) {
				params.put("cityId", cityId);
			}


			params.put("clientId", clientUser.getObjectId());
			params.put("whenToCallRaceMs", pickupTime.getTimeInMillis());
			params.put("serviceId", selectedService.getId());
			HashMap<String, Boolean> options = new HashMap<>();
			// blockAutoStart is always sent as true.
			options.put("blockAutoStart", Boolean.TRUE);
			params.put("options", options);
			ParseCloud.callFunctionInBackground("bookRace", params, (Object result, ParseException e) -> onBookedRace(result, e));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.request_generic_error), Toast.LENGTH_SHORT).show();
		}
	}

	private void showMessage(int messageId) {
		Toast.makeText(this, getString(messageId), Toast.LENGTH_LONG).show();
	}

	private void onWalletButtonClicked(View v) {
		openWallet();
	}

	/**
	 * Tints the person icon active or inactive and records the state for prefilling.
	 */
	private void updateRequesterIcon(Boolean active) {

		// requesterConfirmed is also what showRequesterDialog reads to decide on prefilling.
		requesterConfirmed = active;
		Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_request_person);
		if (icon == null) return;

		int color = ContextCompat.getColor(this, active ? R.color.request_icon_active : R.color.request_icon_inactive);
		icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

		changePassengerButton.setImageDrawable(icon);
	}

	/**
	 * Reads the promotion id from the data store. When one exists, it sets hasVoucher and builds
	 * the voucher pointer.
	 */
	private void loadVoucher() {
		promotionId = app.getDataStore().getPromotionId();
		if (promotionId != null && !promotionId.isEmpty()) {
			hasVoucher = true;
			setVoucher(promotionId);
		} else {
			hasVoucher = false;
		}
	}

	/**
	 * Builds the pending-payment sheet once per display. A stored card shows its brand and label;
	 * without one, the wallet button is offered.
	 */
	private void showPaymentSheet() {
		if (paymentSheet == null || !paymentSheet.isShowing()) {

			// Hides the ride estimate behind the sheet
			findViewById(R.id.cardServices).setVisibility(View.GONE);

			if (lastErrorMessage != null) {
				// The amount is parsed from the message of the last failed ride save.
				pendingPayment = Double.parseDouble(lastErrorMessage);
			}
			paymentSheet = new BottomSheetDialog(this, R.style.RequestBottomSheet);
			paymentSheet.setCancelable(false);
			paymentSheet.setContentView(R.layout.request_pending_sheet);
			AppCompatTextView closeButton = paymentSheet.findViewById(R.id.pendingClose);
			AppCompatButton payButton = paymentSheet.findViewById(R.id.pendingPay);
			closeButton.setOnClickListener(this::onSheetCloseClicked);
			payButton.setOnClickListener(this::onPayClicked);

			if (app.getDataStore().getCardId() != null) {
				paymentSheet.findViewById(R.id.pendingNoCard).setVisibility(View.GONE);
				paymentSheet.findViewById(R.id.pendingCard).setVisibility(View.VISIBLE);

				showCardIcon();

			} else {
				paymentSheet.findViewById(R.id.pendingCard).setVisibility(View.GONE);
				paymentSheet.findViewById(R.id.pendingNoCard).setVisibility(View.VISIBLE);
				paymentSheet.findViewById(R.id.pendingWallet).setOnClickListener(this::onWalletButtonClicked);
			}

			// "0.00" always gives two decimals in the default locale, e.g. 12.5 becomes "12.50"
			// (or "12,50"). formatPrice then adds the currency symbol and a space in front.
			DecimalFormat format = new DecimalFormat("0.00");
			final String price = formatPrice(format.format(pendingPayment));

			// Assembles four text pieces with the second piece and the amount in bold.
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps the bold from spreading to text appended after it.
			SpannableStringBuilder priceWithBold = new SpannableStringBuilder();

			priceWithBold.append(getString(R.string.request_pending_text_1));
			priceWithBold.append(" ");
			priceWithBold.append(getString(R.string.request_pending_text_2), new StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceWithBold.append(" ");
			priceWithBold.append(getString(R.string.request_pending_text_3));
			priceWithBold.append(" ");
			priceWithBold.append(price, new StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceWithBold.append(getString(R.string.request_pending_text_4));

			((TextView) paymentSheet.findViewById(R.id.pendingMessage)).setText(priceWithBold);

			paymentSheet.show();
		}
	}

	private void updateScheduleIcon(Boolean active) {

		Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_request_schedule);
		if (icon == null) return;

		int color = ContextCompat.getColor(this, active ? R.color.request_icon_active : R.color.request_icon_inactive);
		icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

		scheduleButton.setImageDrawable(icon);
	}

	private Boolean isRequestValid(TextInputEditText phoneInput, TextInputEditText nameInput) {

		if (nameInput.getText() != null && phoneInput.getText() != null) {
			return hasName(nameInput) && isPhoneValid(phoneInput);
		}
		return Boolean.FALSE;
	}

	/**
	 * Labels the method with a voucher suffix when a promotion id exists and with the credits
	 * wording when credits are on, then picks the icon by method id.
	 */
	private void updatePaymentMethod(String methodPaymentID) {

		String text = (promotionId != null && !promotionId.isEmpty()) ?
				" + " + getString(R.string.request_voucher_suffix) : "";

		if (app.getDataStore().isUsingCredits()) {
			paymentMethodText.setText(getString(R.string.request_method_label_credits, getString(PaymentMethods.INSTANCE.paymentMethodName(methodPaymentID)) + text));
		} else {
			paymentMethodText.setText(getString(R.string.request_method_label, getString(PaymentMethods.INSTANCE.paymentMethodName(methodPaymentID)) + text));
		}

		switch (methodPaymentID) {
			case "QPwr0Un2Qr":
			case "Au76Z7CsIT":
				setPaymentIcon(R.drawable.ic_pay_card);
				break;
			case "KKmNHsKvow":
				setPaymentIcon(R.drawable.ic_pay_money);
				break;
			case "qJ6dyVVMcC":
				setPaymentIcon(R.drawable.ic_pay_voucher);
				break;
			case "VD5cfPDBvE":
				// Without a stored card, the card id falls back to the initial method id with a
				// toast and returns before any brand icon.
				String cardId = app.getDataStore().getCardId();
				String brand = app.getDataStore().getCardBrand();
				if (cardId == null) {
					paymentMethodId = "KKmNHsKvow";
					setPaymentIcon(R.drawable.ic_pay_money);
					Toast.makeText(this, getString(R.string.request_card_missing_cash), Toast.LENGTH_LONG).show();
					return;
				}
				// A Visa brand gets its own icon, any other named brand gets the generic one, and
				// an empty brand gets the blank card.
				if (brand != null && !brand.isEmpty()) {
					if (CardType.fromBrand(brand) == CardType.VISA) {
						setPaymentIcon(R.drawable.ic_card_visa);
						break;
					}
					setPaymentIcon(R.drawable.ic_card_other);
					break;
				}
				setPaymentIcon(R.drawable.ic_card_blank);
				break;
			case "f42a780b3c":
				setPaymentIcon(R.drawable.ic_pay_pix);
				break;
			default:
				break;
		}
	}

	/**
	 * The schedule button needs scheduling enabled, not scheduling-only mode, and a destination.
	 */
	private void updateScheduleButton() {

		if (app.getDataStore().getSettings().isSchedulingEnabled() && !app.getDataStore().getSettings().isOnlyScheduling() && destination.getLatLng() != null) {
			scheduleButton.setVisibility(View.VISIBLE);
		} else {
			scheduleButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Focus empties the field and moves the price into the hint so a new value can be typed.
	 * Losing focus writes the stored proposal price back.
	 */
	private void onPriceFocusChanged(TextInputEditText priceInput, View v, boolean hasFocus) {
		String priceValue = TripFormatter.formatAmount(selectedService.getProposalPrice(), this);
		priceInput.setText(!hasFocus ? priceValue : "");
		priceInput.setHint(!hasFocus ? "" : priceValue);
	}

	private void setPaymentIcon(@DrawableRes int drawableRedId) {
		paymentIcon.setImageDrawable(ContextCompat.getDrawable(this, drawableRedId));

	}

	/**
	 * Clears the field and replaces the mask watcher. It caps length at the mask length and builds
	 * the hint by turning "#" into "0", for example "(##) ####" into "(00) 0000".
	 */
	private void setPhoneMask(String mask, TextInputEditText phoneInput) {
		if (phoneInput.getText() != null) {
			phoneInput.getText().clear();
		}
		if (maskWatcher != null) {
			phoneInput.removeTextChangedListener(maskWatcher);
		}
		maskWatcher = new MaskTextWatcher(Arrays.asList(new String[]{mask}));
		phoneInput.addTextChangedListener(maskWatcher);
		InputFilter[] filters = {new InputFilter.LengthFilter(mask.length())};
		phoneInput.getText().setFilters(filters);
		phoneInput.setHint(getString(R.string.request_phone_hint, mask.replace("#", "0")));
	}

	/**
	 * Accepts comma or dot decimals. A value at or above the minimum becomes the proposal, turns
	 * the auto-price switch on and submits through requestRace. For example, with a minimum of 10,
	 * "9,50" gives 9.5, which shows the minimum text and disables the decrease button.
	 */
	private void onPriceConfirmClicked(TextInputEditText priceInput,
									   AppCompatTextView maxPriceText,
									   Button decreasePriced,
									   View v) {
		if (priceInput.getText() != null) {
			String priceStringValue = priceInput.getText().toString().replace(",", ".");
			try {
				double priceValue = Double.parseDouble(priceStringValue);
				if (priceValue >= selectedService.getMinimumPrice()) {
					selectedService.setProposalPrice(priceValue);

					if (maxPriceText != null) {
						maxPriceText.setVisibility(View.INVISIBLE);
					}

					setAutoPrice(Boolean.TRUE);

					if (timeText != null && messages != null) {
						timeText.setText(String.format(messages.getMessage(R.array.request_proposal_price),
								TripFormatter.formatPrice(priceValue, this)));
					}

					priceSheet.dismiss();
					priceSheet = null;
					Analytics.ErrorLogger.logEvent("in_drive_client_make_proposal", new HashMap<>());
					requestRace();
				} else {
					if (maxPriceText != null) {
						maxPriceText.setVisibility(View.VISIBLE);
					}
					if (decreasePriced != null) {
						decreasePriced.setClickable(false);
						decreasePriced.setAlpha(0.5f);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				showToast(R.string.request_invalid_price);
				priceInput.setText(TripFormatter.formatAmount(selectedService.getProposalPrice(), this));
			}
		} else {
			if (maxPriceText != null) {
				maxPriceText.setVisibility(View.VISIBLE);
			}

			if (decreasePriced != null) {
				decreasePriced.setClickable(false);
				decreasePriced.setAlpha(0.5f);
			}

			priceInput.setText(TripFormatter.formatAmount(selectedService.getProposalPrice(), this));
		}

	}

	/**
	 * Builds a voucher pointer from the id alone and relabels the method with the voucher wording.
	 */
	private void setVoucher(String voucherId) {

		voucher = ParseObject.createWithoutData(Constants.VOUCHER_CLASS, voucherId);
		paymentMethodText.setText(getString(R.string.request_method_voucher,
				getString(PaymentMethods.INSTANCE.paymentMethodName(paymentMethodId))));

	}

	/**
	 * Works in two stages. With the confirm panel hidden, it shows the boarding location, route
	 * and estimate card, and opens the delivery form for delivery services. With it visible, it
	 * submits, either as a scheduled booking or through the request flow.
	 */
	private void requestRace() {

		if (selectedService != null) {

			if (requiresCard()) {
				showRetryDialog();
				return;
			}

			// Catches the card-only method without a stored card before anything is shown.
			if (app.getDataStore().getCardId() == null && paymentMethodId.equals("VD5cfPDBvE")) {
				showAlert(getString(R.string.request_card_not_found));
				return;
			}
			if (confirmPanel.getVisibility() == View.VISIBLE) {
				if (canRequestRace()) {

					if (isScheduledRide) {
						bookRace();
					} else {
						startRequestFlow();
					}

				}

			} else {


				super.showBoardingLocation();

				if (boardingPolyline != null) {
					boardingPolyline.remove();
				}
				zoomToRoute();
				showEstimateCard();

				String currentRideId = app.getDataStore().getCurrentRideId();
				if (app.getDataStore().getSettings().isFavoriteTrackingEnabled() && (currentRideId == null || currentRideId.equals(""))) {

					sendFavoriteAddressUpdate("RideRequestActivityConfirm");

				}

				// The service type is upper-cased before comparing, so any letter case matches.
				if (selectedService != null && selectedService.getType().toUpperCase().equals(Constants.DELIVERY_TYPE)) {
					isDelivery = true;
					notesLayout.setVisibility(View.GONE);
					openDeliveryForm();
				} else {
					isDelivery = false;
					notesLayout.setVisibility(View.VISIBLE);
				}
			}


		} else {
			Toast.makeText(getBaseContext(), R.string.request_no_service_selected, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * True only for the card-only method while the client's payment form is incomplete; a missing
	 * client config counts as complete.
	 */
	private boolean requiresCard() {
		Client config = AppState.INSTANCE.getClient();
		boolean incomplete = config != null ? config.isPaymentFormIncomplete() : false;
		return paymentMethodId.equals("VD5cfPDBvE") && incomplete;
	}

	/**
	 * Puts the proposal back to the estimated final price and closes the editor.
	 */
	private void onPriceResetClicked(View v) {
		selectedService.setProposalPrice(selectedService.getFinalPrice());
		priceSheet.dismiss();
		priceSheet = null;
	}

	/**
	 * Handler of R.id.rideScheduleButton. After the permission check, it marks the schedule
	 * confirmed and requests a new estimate. isScheduledRide is still true, so that estimate
	 * includes momentOfRequest.
	 */
	private void cancelSchedule() {
		PermissionManager permissionManager = new PermissionManager(this);
		if (permissionManager.isPermissionMissing()) {
			permissionManager.requestPermission();
			return;
		}

		statusText.setText(getString(R.string.request_schedule));

		scheduledPanel.setVisibility(View.GONE);
		requestPanel.setVisibility(View.VISIBLE);
		requestPanel.setVisibility(View.VISIBLE);
		requestPanel.animate().alpha(1f).setDuration(animationDuration).setListener(null);
		if (app.getDataStore().getSettings().isEstimateInfoEnabled()) {
			estimateText.setVisibility(View.VISIBLE);
		}
		scheduleConfirmed = true;
		fetchFareEstimate();
	}

	/**
	 * Skipped while the activity is finishing or destroyed, so late callbacks do not open dialogs
	 * on a dead window.
	 */
	private void showAlert(String message) {

		if (!isFinishing() && !isDestroyed()) {

			new AlertDialog.Builder(this, R.style.RideAlertDialogTheme)
					.setTitle(getString(R.string.request_alert_title))
					.setCancelable(false)
					.setMessage(message)
					.setPositiveButton(getString(R.string.request_ok), null)
					.create().show();
		}
	}

	/**
	 * Raises the proposal by one step. When lowering becomes possible again, it re-enables the
	 * decrease button and hides the minimum notice.
	 */
	private void onPriceIncrementClicked(TextInputEditText priceInput,
										 AppCompatTextView maxPriceText,
										 Button decreasePriced,
										 View v) {
		selectedService.changeProposalPrice(selectedService.getPriceStep());
		if (priceInput != null) {
			priceInput.setText(TripFormatter.formatAmount(selectedService.getProposalPrice(), this));
		}
		if (selectedService.canDecreasePrice()) {
			if (maxPriceText != null) {
				maxPriceText.setVisibility(View.INVISIBLE);
			}
			if (decreasePriced != null) {
				decreasePriced.setClickable(true);
				decreasePriced.setAlpha(1f);
			}
		}
	}

	/**
	 * Shows the capitalized weekday, a two-digit day and the capitalized short month; for example,
	 * day 5 becomes "05".
	 */
	private void updateDateLabel() {
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
		SimpleDateFormat sdf2 = new SimpleDateFormat("MMM", Locale.getDefault());

		String day = org.apache.commons.lang3.StringUtils.capitalize(sdf.format(pickupTime.getTime()));
		String monthShort = org.apache.commons.lang3.StringUtils.capitalize(sdf2.format(pickupTime.getTime()));
		String dayOfMonth = String.format(Locale.getDefault(), "%02d", pickupTime.get(Calendar.DAY_OF_MONTH));
		dateText.setText(getString(R.string.request_date_label, day, dayOfMonth, monthShort));
	}

	/**
	 * Builds a new Ride2 from the current screen state and is called from RideRequestTask's
	 * background thread. It throws 1001 without an origin location and 1010 for the card-only
	 * method without a card; onPostExecute handles both.
	 */
	private void buildRace() throws ParseException {
		Log.d(TAG, "createRace:");
		this.raceRequestTime = SystemClock.elapsedRealtime();
		ride = new Ride2();
		JSONObject otherInfos = new JSONObject();
		JSONObject deliveryInfos = new JSONObject();
		JSONObject requestingInfo = new JSONObject();

		if (clientUser == null) {
			clientUser = ParseObject.createWithoutData(Constants.CLIENT_CLASS, app.getDataStore().getClientId());
		}

		ride.put(Constants.CLIENT, ParseObject.createWithoutData(Constants.CLIENT_CLASS, clientUser.getObjectId()));

		// Attach the voucher to the ride
		if (hasVoucher && voucher != null) {
			ride.put(Constants.VOUCHER, voucher);
		}

		// Origin
		if (origin.getComplement() != null) {
			ride.put(Constants.ORIGIN_COMPLEMENT, origin.getComplement());
		}

		if (origin.getNumber() != null) {
			ride.put(Constants.ORIGIN_NUMBER, origin.getNumber());
		}

		if (origin.getReference() != null) {
			ride.put(Constants.ORIGIN_REFERENCE, origin.getReference());
		}

		if (isDelivery) {
			if (deliveryForm != null) {
				if (!deliveryForm.getOriginMessage().isEmpty()) {
					ride.put(Constants.ORIGIN_NOTE, deliveryForm.getOriginMessage());
				}

				if (!deliveryForm.getDestinationMessage().isEmpty()) {
					ride.put(Constants.DESTINATION_NOTE, deliveryForm.getDestinationMessage());
				}
				try {
					requestingInfo.put("name", deliveryForm.getName());
					requestingInfo.put("phone", deliveryForm.getPhone());
					requestingInfo.put("message_origin", deliveryForm.getOriginMessage());
					requestingInfo.put("message_destiny", deliveryForm.getDestinationMessage());

					deliveryInfos.put("requestingInfo", requestingInfo);
					deliveryInfos.put("isReceiving", deliveryForm.isReceiving());
					deliveryInfos.put("isSending", deliveryForm.isSending());

					otherInfos.put("delivery", deliveryInfos);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		// Non-empty notes are stored; for deliveries, the form's messages are used as well.
		String obs = notesInput.getText().toString();
		if (!obs.isEmpty()) {
			ride.put(Constants.NOTES, obs);
		}

		ride.put(Constants.SERVICE, ParseObject.createWithoutData(Constants.SERVICE_CLASS, selectedService.getId()));

		// Origin description, falling back to the address
		if (origin.getDescription() != null) {
			// Falls back from the description to the address, then to a fixed text.
			ride.put(Constants.ORIGIN_ADDRESS, origin.getDescription());
		} else if (origin.getAddress() != null) {
			ride.put(Constants.ORIGIN_ADDRESS, origin.getAddress());
		} else {
			ride.put(Constants.ORIGIN_ADDRESS, "Endereço indefinido");
		}

		// Manual services send no price or estimate. For proposal rides, inDrivePrice is added to
		// the shared estimateJson.
		if (!selectedService.isManual()) {
			if (selectedService.getPrice() != 0.0) {
				ride.put(Constants.ESTIMATED_PRICE, String.valueOf(selectedService.getPrice()));
			}
			if (selectedService.isProposalActive() && selectedService.getProposalPrice() > 0.0) {
				try {
					estimateJson.put("inDrivePrice", selectedService.getProposalPrice());
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}

			ride.put("resultEstimatedPrice", estimateJson);
		}

		if (selectedService.getFee() != null) {
			ride.put(Constants.FEE, Double.valueOf(selectedService.getFee()));
		}

		if (cityId != null && cityId.length() > 0) {
			ride.put(KEY_CITY, ParseObject.createWithoutData("Cidade", cityId));
		}

		// -1.0 marks an unknown distance and is not sent.
		if (distance != -1.0) {
			ride.put(Constants.DISTANCE, distance);
		}

		if (time != 0.0) {
			ride.put("estimatedArrivalTime", time);
		}

		if (destination.getDescription() != null && !destination.getDescription().equals("")) {
			ride.put(Constants.DESTINATION_ADDRESS, destination.getDescription());
		}

		if (!waypoints.isEmpty()) {
			ride.put("waypoints", super.toWaypointList(waypoints));
		}

		// With credits on, paymentVariation is sent with credits set to 0.
		if (app.getDataStore().isUsingCredits()) {

			try {
				JSONObject paymentVariation = new JSONObject();
				paymentVariation.put("credits", 0);
				ride.put("paymentVariation", paymentVariation);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (requesterName != null && requesterPhone != null) {

			try {
				JSONObject requesterJson = new JSONObject();
				requesterJson.put("name", requesterName);
				requesterJson.put("phone", requesterPhone);
				otherInfos.put("requestingSomeone", requesterJson);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (hasToll) {
			try {
				otherInfos.put("hasToll", hasToll);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		ride.put("otherInfos", otherInfos);
		// Proposal rides always get auto-raise on and take their editability from the service.
		if (selectedService.isProposalActive()) {

			ride.setProposalMode(selectedService.isProposalActive());
			ride.setAutoRaise(true);
			ride.setPriceEditable(selectedService.isPriceEditable());

		}

		// Exact location of the client
		LatLng originLocation = origin.getLatLng();
		// Without an origin location, the ride cannot be built and 1001 is thrown.
		if (originLocation != null && originLocation.longitude != 0.0 && originLocation.longitude != 0.0) {
			ride.put(Constants.ORIGIN_LOCATION, new ParseGeoPoint(originLocation.latitude, originLocation.longitude));
			LatLng destinationLocation = destination.getLatLng();
			if (destinationLocation != null) {

				// Also saves the origin and destination pair as a favorite address. ride.add
				// appends the coordinate pair as one element, which restoreRace reads back with
				// getJSONArray(0).
				FavoriteAddress addressAux = new FavoriteAddress();
				addressAux.setDestinationAddress(destination.getDescription());
				addressAux.setDestinationLat(destinationLocation.latitude);
				addressAux.setDestinationLng(destinationLocation.longitude);
				addressAux.setOriginAddress(origin.getDescription());
				addressAux.setOriginLat(originLocation.latitude);
				addressAux.setOriginLng(originLocation.longitude);
				super.saveFavoriteAddress(addressAux);
				ride.add(Constants.DESTINATION_COORDINATES, Arrays.asList(new Double[]{destinationLocation.latitude, destinationLocation.longitude}));

			}

			ride.put(Constants.RIDE_STATUS, RideStatus.pendingStatus());

			// A card must be registered to pay by card
			if (app.getDataStore().getCardId() == null && paymentMethodId.equals("VD5cfPDBvE")) {
				// Card-only method without a stored card; onPostExecute shows the card-not-found
				// alert.
				throw new ParseException(1010, "card not found");
			}

			ride.put(Constants.PAYMENT_METHOD, ParseObject.createWithoutData(Constants.PAYMENT_METHOD_CLASS, paymentMethodId));
			ride.put(Constants.APP_SOURCE, ParseObject.createWithoutData(Constants.APP_SOURCE_CLASS, "S9U87bRpMO"));
			// A new ride code is generated for each build.
			ride.put(Constants.RIDE_CODE, generateRaceCode());
			// With PIN codes on, a 4-digit PIN is stored locally and on the ride.
			if (app.getDataStore().isPinCodeEnabled()) {
				String pin = randomDigits(4);
				app.getDataStore().setPinCode(pin);
				ride.put("pinCode", pin);
			}
		} else {
			throw new ParseException(1001, "origin location not found");
		}
	}

	/**
	 * Lowers the proposal by one step only while canDecreasePrice allows it; otherwise it disables
	 * the button and shows the minimum notice.
	 */
	private void onPriceDecrementClicked(TextInputEditText priceInput,
										 AppCompatTextView maxPriceText,
										 Button decreasePriced,
										 View v) {
		if (selectedService.canDecreasePrice()) {
			selectedService.changeProposalPrice(selectedService.getPriceStep() * -1.0);
			if (priceInput != null) {
				priceInput.setText(TripFormatter.formatAmount(selectedService.getProposalPrice(), this));
			}
			if (maxPriceText != null) {
				maxPriceText.setVisibility(View.INVISIBLE);
			}
		} else {
			decreasePriced.setClickable(false);
			decreasePriced.setAlpha(0.5f);
			if (maxPriceText != null) {
				maxPriceText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sets the service and its messages, fills or resets the estimate, and sets the waiting line
	 * to the searching text or to the current proposal price.
	 */
	private void selectService(DriverModel service) {

		selectedService = service;
		if (service != null) {
			messages = AppUtils.getServiceMessages(getBaseContext(), service);
			if (!service.isManual()) {
				fillEstimate(service);
			} else {
				resetEstimate();
			}

			TextView estimate = findViewById(R.id.searchingDriverInfo);
			if (estimate != null) {
				if (!service.isPriceEditable()) {
					estimate.setText(messages.getMessage(R.array.request_searching));
				} else {
					timeText.setText(String.format(messages.getMessage(R.array.request_proposal_price),
							TripFormatter.formatPrice(service.getProposalPrice(), this)));
				}
			}
		}

	}


	/**
	 * Makes the map interactive again and closes the base class's error dialog when it is showing.
	 */
	private void clearErrorDialog() {
		super.setMapInteractive(Boolean.TRUE);
		if (super.errorDialog != null && super.errorDialog.isShowing()) {
			super.errorDialog.dismiss();
		}
	}

	private Unit finishToMain() {
		goToMain(true);

		return null;
	}

	private void updateTimeLabel() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		hourText.setText(sdf.format(pickupTime.getTime()));
	}

	/**
	 * May be called from the background thread, so the dismissal is posted to the UI thread.
	 */
	private void dismissLoading() {
		if (!isFinishing() && !isDestroyed()) {
			if (paymentLoadingDialog != null && paymentLoadingDialog.isShowing()) {
				runOnUiThread(this::dismissPaymentLoadingDialog);
			}
		}
	}

	/**
	 * Reads the booked ride from the "bookedRace" entry of the reply map. The saved dialog's
	 * callback returns to main with wasScheduled true.
	 */
	private void onBookedRace(Object result, ParseException e) {
		dismissLoading();
		if (e == null) {
			ParseObject bookedRaceObject = (ParseObject) ((HashMap) result).get("bookedRace");
			showRideSavedDialog(toRide(bookedRaceObject), selectedService.getFinalPrice(), () -> finishToMain());
		} else {
			e.printStackTrace();
			if (e.getCode() == 667) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.request_generic_error), Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Each true call applies a new skeleton over the service list; false restores the list from
	 * the last skeleton.
	 */
	private void showRaceProgress(Boolean active) {
		if (servicesList == null) return;
		if (active) {
			skeleton = SkeletonLayoutUtils.applySkeleton(servicesList, R.layout.request_service_skeleton);
			skeleton.showSkeleton();
		} else {
			skeleton.showOriginal();
		}
	}

	/**
	 * Copies a ride passed in the intent into a fresh Ride2 with pending status and a new ride
	 * code. It also restores origin, destination, notes, price, distance and fee into the screen
	 * state.
	 */
	private void restoreRace(ParseObject auxRide) {

		ride = new Ride2();

		if (clientUser == null) {
			clientUser = ParseObject.createWithoutData(Constants.CLIENT_CLASS, app.getDataStore().getClientId());
		}

		ride.put(Constants.CLIENT, ParseObject.createWithoutData(Constants.CLIENT_CLASS, clientUser.getObjectId()));

		voucher = auxRide.getParseObject(Constants.VOUCHER);

		if (voucher != null) {
			hasVoucher = true;
			ride.put(Constants.VOUCHER, voucher);
		}

		origin.setComplement(auxRide.getString(Constants.ORIGIN_COMPLEMENT));
		if (origin.getComplement() != null) {
			ride.put(Constants.ORIGIN_COMPLEMENT, origin.getComplement());
		}

		origin.setNumber(auxRide.getString(Constants.ORIGIN_NUMBER));
		if (origin.getNumber() != null) {
			ride.put(Constants.ORIGIN_NUMBER, origin.getNumber());
		}

		origin.setReference(auxRide.getString(Constants.ORIGIN_REFERENCE));
		if (origin.getReference() != null) {
			ride.put(Constants.ORIGIN_REFERENCE, origin.getReference());
		}

		if (isDelivery) {

			String deliveryInfo = auxRide.getString(Constants.ORIGIN_NOTE);
			if (deliveryInfo != null) {
				ride.put(Constants.ORIGIN_NOTE, deliveryInfo);
			}

			notes = auxRide.getString(Constants.DESTINATION_NOTE);
			if (notes != null) {
				ride.put(Constants.DESTINATION_NOTE, notes);
			}
		} else {
			notes = auxRide.getString(Constants.ORIGIN_NOTE);
			if (notes != null && !notes.isEmpty()) {
				notesInput.setText(notes);
				ride.put(Constants.ORIGIN_NOTE, notes);
			}
		}

		String originAddress = auxRide.getString(Constants.ORIGIN_ADDRESS);
		if (originAddress != null) {
			origin.setDescription(originAddress);
			ride.put(Constants.ORIGIN_ADDRESS, originAddress);
		}

		String estimatedPrice = auxRide.getString(Constants.ESTIMATED_PRICE);
		if (estimatedPrice != null) {
			ride.put(Constants.ESTIMATED_PRICE, estimatedPrice);
		}

		if (auxRide.getNumber(Constants.DISTANCE) != null) {
			distance = Double.valueOf(auxRide.getNumber(Constants.DISTANCE).toString());
			if (distance != -1.0) {
				ride.put(Constants.DISTANCE, distance);
			}
		}

		if (auxRide.getNumber(Constants.FEE) != null) {
			String estimatedPriceAux = auxRide.getNumber(Constants.FEE).toString();
			ride.put(Constants.FEE, Double.valueOf(estimatedPriceAux));
		}

		destination.setDescription(auxRide.getString(Constants.DESTINATION_ADDRESS));
		if (destination.getDescription() != null && !destination.getDescription().equals("")) {
			ride.put(Constants.DESTINATION_ADDRESS, destination.getDescription());
		}

		if (auxRide.getParseGeoPoint(Constants.ORIGIN_LOCATION) != null) {
			origin.setLatLng(new LatLng(auxRide.getParseGeoPoint(Constants.ORIGIN_LOCATION).getLatitude(), auxRide.getParseGeoPoint(Constants.ORIGIN_LOCATION).getLongitude()));
			ride.put(Constants.ORIGIN_LOCATION, auxRide.getParseGeoPoint(Constants.ORIGIN_LOCATION));
		}

		if (auxRide.getJSONArray(Constants.DESTINATION_COORDINATES) != null) {

			try {
				// Takes the first coordinate pair, the same shape buildRace writes with ride.add.
				JSONArray pointArray = auxRide.getJSONArray(Constants.DESTINATION_COORDINATES).getJSONArray(0);
				LatLng point = new LatLng(pointArray.getDouble(0), pointArray.getDouble(1));
				destination.setLatLng(point);
				ride.add(Constants.DESTINATION_COORDINATES, Arrays.asList(new Double[]{point.latitude, point.longitude}));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		ParseObject paymentMethod = auxRide.getParseObject(Constants.PAYMENT_METHOD);
		if (paymentMethod != null) {
			ride.put(Constants.PAYMENT_METHOD, paymentMethod);
		}

		ride.put(Constants.SERVICE, auxRide.getParseObject(Constants.SERVICE));

		ride.put(Constants.RIDE_STATUS, RideStatus.pendingStatus());
		ride.put(Constants.APP_SOURCE, ParseObject.createWithoutData(Constants.APP_SOURCE_CLASS, "S9U87bRpMO"));
		ride.put(Constants.RIDE_CODE, generateRaceCode());

	}

	private void onOpenCardClicked(View v) {
		openWallet();
	}

	/**
	 * Shows the stored card's label and brand icon in the pending sheet. Tapping the card opens
	 * the wallet.
	 */
	private void showCardIcon() {

		if (paymentSheet == null) {
			return;
		}
		ImageView visaIcon = paymentSheet.findViewById(R.id.pendingCardBrand);
		MaterialCardView cardLayout = paymentSheet.findViewById(R.id.pendingCard);
		TextView cardLabel = paymentSheet.findViewById(R.id.pendingCardLabel);
		String cardBrand = app.getDataStore().getCardBrand();
		String nameCard = app.getDataStore().getCardLabel();

		CardType cardType = CardType.fromBrand(cardBrand);
		cardLabel.setText(nameCard);

		if (cardType == CardType.VISA) {
			visaIcon.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_card_visa));
		} else if (cardType == CardType.MASTERCARD) {
			visaIcon.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_card_other));
		} else {
			visaIcon.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_card_other));
		}

		cardLayout.setOnClickListener((this::onOpenCardClicked));

	}

	private void onCardErrorDismissed(DialogInterface dialog, int which) {
		if (dialog != null) {
			app.getDataStore().setUsingCredits(Boolean.FALSE);
			paymentMethodText.setText(getString(R.string.request_method_label, getString(PaymentMethods.INSTANCE.paymentMethodName(paymentMethodId))));
			dialog.dismiss();
		}
	}

	private void showCardError() {
		if (!isFinishing()) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.request_card_error_title));
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getString(R.string.request_card_error_message));
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.request_ok), (dialog, which) -> onCardErrorDismissed(dialog, which));

			alertDialog.show();
		}
	}

	/**
	 * Joins the current time in milliseconds, the client id and AppUtils.randomCode(3).
	 */
	private String generateRaceCode() {

		String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
		String randomNumber = AppUtils.randomCode(3);
		return timestamp + app.getDataStore().getClientId() + randomNumber;
	}

	private void onLimitDismissed(DialogInterface dialog, int which) {
		if (dialog != null) {
			dialog.dismiss();
			limitDialog = null;
		}
	}

	private void showLimitDialog() {
		if (limitDialog == null || !limitDialog.isShowing()) {

			limitDialog = new AlertDialog.Builder(this).create();
			limitDialog.setCancelable(false);
			limitDialog.setMessage(getString(R.string.request_limit_message));
			limitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.request_understood), (dialog, which) -> onLimitDismissed(dialog, which));

			limitDialog.show();
		}
	}

	/**
	 * Builds a string of random digits. For example, length 4 makes four draws, each an index from
	 * 0 to 9 into DIGITS.
	 */
	public static String randomDigits(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			sb.append(DIGITS.charAt(random.nextInt(10)));
		return sb.toString();
	}

	private void onRetryDialogDismissed(DialogInterface dialog, int which) {
		if (dialog != null) {
			dialog.dismiss();
			retryDialog = null;
		}
	}

	/**
	 * The passenger button stays hidden when the settings hide the proposal button.
	 */
	private void updateProposalButton() {

		if (changePassengerButton == null) {
			return;
		}

		if (!app.getDataStore().getSettings().isProposalButtonHidden()) {
			changePassengerButton.setVisibility(View.VISIBLE);
		} else {
			changePassengerButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Missing "tipo" or "horario" values become 0.
	 */
	private FlagValue toFlagModel(HashMap<String, Integer> hashValue) {

		Integer tipo = hashValue.get("tipo");
		Integer horario = hashValue.get("horario");

		if (tipo == null) {
			tipo = 0;
		}

		if (horario == null) {
			horario = 0;
		}
		return new FlagValue(tipo, horario);
	}

	/**
	 * selected is a one-element array so the dropdown lambda can replace the chosen country. A new
	 * choice resets the phone field to that country's mask.
	 */
	private void onCountrySelected(CountryConfig[] selected, List countries, TextInputEditText phoneInput, AdapterView<?> parentView, View selectedItemView, int position, long id) {
		CountryConfig countryConfig = (CountryConfig) countries.get(position);
		selected[0] = countryConfig;
		if (phoneInput != null) {
			setPhoneMask(countryConfig.getPhoneMask(), phoneInput);
		}

	}

	/**
	 * Bottom sheet for ordering a ride for someone else. It starts with the first configured
	 * country and its phone mask, and prefills the fields only after a confirmed requester.
	 */
	private void showRequesterDialog() {
		if (requesterSheet == null || !requesterSheet.isShowing()) {
			requesterSheet = new BottomSheetDialog(this);

			requesterSheet.setContentView(R.layout.request_requester_sheet);
			AppCompatImageView closeButton = requesterSheet.findViewById(R.id.requesterClose);
			TextInputEditText phoneInput = requesterSheet.findViewById(R.id.requesterPhone);
			TextInputEditText nameInput = requesterSheet.findViewById(R.id.requesterName);
			MaterialAutoCompleteTextView dropDown = requesterSheet.findViewById(R.id.requesterCountry);
			LinearLayoutCompat confirmButton = requesterSheet.findViewById(R.id.requesterConfirm);
			AppCompatTextView cancelButton = requesterSheet.findViewById(R.id.requesterClear);
			AppCompatImageView dismissPopUp = requesterSheet.findViewById(R.id.requesterArrow);
			CountryConfig[] selected = new CountryConfig[1];
			List list = userSession.getSettings().getCountries();
			List<String> phoneCodes = new ArrayList<>();
			selected[0] = (CountryConfig) list.get(0);

			if (phoneInput != null) {
				setPhoneMask(selected[0].getPhoneMask(), phoneInput);

			}

			for (Object item : list) {
				// The dropdown shows only the first word of each country name.
				phoneCodes.add(((CountryConfig) item).getName().split(" ")[0]);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.request_dropdown_item, phoneCodes);
			if (dropDown != null && dismissPopUp != null) {
				dropDown.setAdapter(adapter);
				dropDown.setText(selected[0].getName().split(" ")[0], false);
				dropDown.setOnItemClickListener(((parent, view, pos, id) -> {
					onCountrySelected(selected, list, phoneInput, parent, view, pos, id);
				}));
				dropDown.setOnDismissListener(() -> resetDismissIcon(dismissPopUp));
				dropDown.setOnClickListener(v -> onCountryDropdownClicked(dropDown, dismissPopUp, v));
			}

			// The fields are prefilled only after a requester has been confirmed (requesterConfirmed).
			if (requesterConfirmed && nameInput != null && phoneInput != null && cancelButton != null) {
				nameInput.setText(requesterName);
				phoneInput.setText(requesterPhone);
				cancelButton.setVisibility(View.VISIBLE);
			}

			if (cancelButton != null) {
				cancelButton.setOnClickListener(this::onClearRequesterClicked);
			}

			if (closeButton != null) {
				closeButton.setOnClickListener(this::onRequesterCancelClicked);
			}

			// An empty phone field gets the focus first.
			if (phoneInput.length() == 0) {
				phoneInput.requestFocus();
			}
			if (confirmButton != null) {
				confirmButton.setOnClickListener(v -> onRequesterConfirmClicked(phoneInput, nameInput, v));
			}

			requesterSheet.show();
		}
	}

	private ServiceFlags parseFlags(HashMap<String, HashMap<String, Integer>> flags) {

		FlagValue next = toFlagModel(flags.get("next"));
		FlagValue current = toFlagModel(flags.get("current"));

		return new ServiceFlags(next, current);
	}

	private void resetDismissIcon(AppCompatImageView dismissPopUp) {
		dismissPopUp.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_dropdown_closed));
	}

	/**
	 * Asks for a tax id with the country's mask; "later" only closes the dialog.
	 */
	private void showTaxIdPrompt() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setHint(getString(R.string.request_tax_id_hint));
		builder.setMessage(getString(R.string.request_tax_id_message));
		builder.setTitle(getString(R.string.request_tax_id_title));
		builder.setView(input);
		input.addTextChangedListener(new MaskTextWatcher(Collections.singletonList(userSession.getCountry().getTaxIdMask())));
		builder.setPositiveButton(getString(R.string.request_tax_id_save), (dialog, id) -> onTaxIdConfirmed(input, dialog, id));
		builder.setNegativeButton(getString(R.string.request_tax_id_later), (dialog, id) -> dismissDialog(dialog, id));
		builder.show();

	}

	/**
	 * Inverse of parseFlags, used so estimateJson carries the flags in the server's map shape.
	 */
	private HashMap<String, HashMap<String, Integer>> toFlagsMap(ServiceFlags flags) {

		HashMap<String, Integer> next = new HashMap<>();
		next.put("tipo", flags.getNext().getType());
		next.put("horario", flags.getNext().getSchedule());

		HashMap<String, Integer> current = new HashMap<>();
		current.put("tipo", flags.getCurrent().getType());
		current.put("horario", flags.getCurrent().getSchedule());

		HashMap<String, HashMap<String, Integer>> out = new HashMap<>();
		out.put("next", next);
		out.put("current", current);

		return out;
	}

	private void onCountryDropdownClicked(MaterialAutoCompleteTextView dropDown, AppCompatImageView dismissPopUp, View v) {
		dropDown.showDropDown();
		dismissPopUp.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_dropdown_open));
	}

	/**
	 * Its button clears the ride data and restarts the app. onCreate also uses it when there is
	 * neither a client id nor a logged-in user.
	 */
	private void showPaymentFailed() {
		if (!isFinishing()) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.request_payment_failed_title));
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getString(R.string.request_payment_failed_message));
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.request_ok), (dialog, which) -> onRaceFailedConfirmed(dialog, which));

			alertDialog.show();
		}
	}

	/**
	 * Clears the requester and the icon; buildRace then sends no requestingSomeone entry.
	 */
	private void onClearRequesterClicked(View v) {
		requesterName = null;
		requesterPhone = null;
		updateRequesterIcon(Boolean.FALSE);
		requesterSheet.dismiss();

	}

	/**
	 * Built only when no wait dialog is showing and the activity is alive.
	 */
	private void showWaitDialog() {
		if (!isFinishing() && !isDestroyed()) {
			if (errorDialog == null || !errorDialog.isShowing()) {
				DialogBuilder dialogWaitPaymentBuilder = new DialogBuilder(this, getLayoutInflater()).init();
				dialogWaitPaymentBuilder.setView(R.layout.request_wait_dialog).findViewById(R.id.waitClose).setOnClickListener(this::onRaceErrorDialogClosed);
				dialogWaitPaymentBuilder.setTitle(R.string.request_wait_title);
				dialogWaitPaymentBuilder.setMessage(getString(R.string.request_wait_message));
				dialogWaitPaymentBuilder.setCancelable(false);

				errorDialog = dialogWaitPaymentBuilder.create();
				if (errorDialog != null) {
					errorDialog.setCancelable(false);
					errorDialog.show();
				}

			}

		}

	}

	/**
	 * CLEAR_TOP with RECOVER_RIDE makes readIntent resume the stored ride, unless the intent also
	 * has FROM_NOTIFICATION.
	 */
	public static Intent createRideRequestIntent(Context context) {
		Intent intent = new Intent(context, ConfirmActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(Constants.RECOVER_RIDE, true);
		return intent;
	}

	private void onRequesterCancelClicked(View v) {
		requesterSheet.dismiss();
	}

	/**
	 * Switches to the searching view. Ride details come from the loaded object or from a fetch.
	 * Each call starts a new chronometer and attaches the cancel handler.
	 */
	private void showRideStatus() {

		super.setMapInteractive(Boolean.FALSE);

		searchingPanel.setVisibility(View.VISIBLE);
		if (ride != null) {
			if (ride.isDataAvailable()) {

				showRideDetails();

				if (ride.isProposalMode() && ride.isPriceEditable()) {
					setAutoPrice(ride.getAutoRaise());
				}


			} else {
				ride.fetchInBackground((fetchedObject, exception) -> onRideFetched(fetchedObject, exception));
			}
		}

		backFab.setVisibility(View.GONE);
		toggleEstimateOverlay();

		// Timer that refreshes the waiting screen
		searchChronometer = new Chronometer();
		searchChronometer.setListener(this::onElapsedTick);
		searchChronometer.start();
		cancelButton.setOnClickListener((View v) -> onCancelClicked(v));
	}

	/**
	 * Prefixes the country's currency symbol and a space.
	 */
	private String formatPrice(String price) {
		return userSession.getCountry().getCurrencySymbol() + " " + price;
	}

	/**
	 * Stores the name and digits-only phone only when both pass validation; otherwise it marks the
	 * requester as unset.
	 */
	private void onRequesterConfirmClicked(TextInputEditText phoneInput, TextInputEditText nameInput, View v) {

		if (isRequestValid(phoneInput, nameInput)) {
			requesterName = nameInput.getText().toString();
			requesterPhone = DigitUtils.onlyDigits(phoneInput.getText().toString());
			updateRequesterIcon(Boolean.TRUE);
			requesterSheet.dismiss();
		} else {
			updateRequesterIcon(Boolean.FALSE);
			showMessage(R.string.request_requester_invalid);
		}
	}

	private void showNoServiceDialog() {
		if (!isFinishing()) {
			AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.RideAlertDialogTheme).create();
			alertDialog.setTitle(getString(R.string.request_no_service_title));
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getString(R.string.request_no_service_message));
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.request_ok), (dialog, which) -> onExitConfirmed(dialog, which));

			alertDialog.show();
		}
	}

	/**
	 * Handles the broadcast and new-intent actions. Acceptance fetches the ride first. Rejections
	 * for service, payment method or drivers stop the foreground service, show a message and go
	 * back to the confirm step.
	 */
	private void handleIntentAction(Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "handleIntentAction: " + action);
		if (action != null && !action.isEmpty()) {
			if (action.equals("racingAccepted")) {
				if (ride == null) {
					ride = (Ride2) ParseObject.createWithoutData(Constants.RIDE_CLASS, app.getDataStore().getCurrentRideId());
				}

				ride.fetchInBackground((result, e) -> onRaceFetched(result, e));
			} else if (action.equals(Constants.ACTION_MEETING_REQUEST)) {
				Log.d(TAG, "isMeetingRequest:" + app.getDataStore().isMeetingRequest());
				if (app.getDataStore().isMeetingRequest()) {
					startTrafficActivity();
				}
			} else if (action.equals(ERROR_NO_PAYMENT_METHOD) ||
					action.equals(ERROR_NO_SERVICE) ||
					action.equals(ERROR_NO_DRIVERS)) {
				String message;
				int res;
				// The message argument is the service name, the payment method name, or a single
				// space for the no-drivers text.
				if (action.equals(ERROR_NO_SERVICE)) {
					message = selectedService.getName();
					res = R.string.request_service_not_accepted;

				} else if (action.equals(ERROR_NO_PAYMENT_METHOD)) {
					message = getString(PaymentMethods.INSTANCE.paymentMethodName(paymentMethodId));
					res = R.string.request_payment_not_accepted;
				} else {
					message = " ";
					res = R.string.request_no_drivers;
				}
				ForegroundService.Companion.stopService(this);
				showDialogWithArgument(res, message);
				returnToConfirm();

			} else if (action.equals(ACTION_NEW_DRIVE_PROPOSAL)) {
				super.onNewDriveProposal(intent);
			}
		}
	}

	/**
	 * On success, it records that the tax id is saved and closes the dialog. On failure, the
	 * dialog stays open behind a snackbar.
	 */
	private void onTaxIdSaved(DialogInterface dialog, ParseException e) {
		if (e == null) {

			app.getDataStore().setTaxIdSaved(true);
			dialog.dismiss();
		} else {
			AppUtils.showSnackbar(this, getString(R.string.request_tax_id_save_failed),
					ContextCompat.getColor(getBaseContext(), R.color.request_snackbar_background),
					ContextCompat.getColor(getBaseContext(), R.color.request_icon_inactive));
		}
	}

	private void showProgress() {
		runOnUiThread(this::showLoadingDialog);
	}

	/**
	 * Restores the stored service, then follows one of three paths: resume the stored ride when
	 * RECOVER_RIDE is set; rebuild and submit a ride passed as "race"; or read the base extras and
	 * apply a pending payment.
	 */
	private void readIntent(Intent intent) {

		Log.d(TAG, "handleIntents:");

		DriverModel selectedService = app.getDataStore().getSelectedService();
		if (selectedService != null) {
			this.selectedService = selectedService;
			messages = AppUtils.getServiceMessages(getBaseContext(), this.selectedService);

			timeText = findViewById(R.id.searchingDriverInfo);
			if (timeText != null) {
				timeText.setText(messages.getMessage(R.array.request_searching));
			}
		}

		if (intent.hasExtra(Constants.RECOVER_RIDE) &&
				intent.getBooleanExtra(Constants.RECOVER_RIDE, false) &&
				!intent.hasExtra(Constants.FROM_NOTIFICATION)) {
			// Restores the ride in progress
			String rideId = app.getDataStore().getCurrentRideId();
			// The ride is only a pointer by id; recoverRide and later fetches load its data.
			ride = (Ride2) ParseObject.createWithoutData(Constants.RIDE_CLASS, rideId);

			recoverRide();
			return;
		}

		if (intent.hasExtra("race")) {
			// needsRefresh is false so RideRequestTask saves the restored ride instead of building
			// a new one.
			needsRefresh = false;
			restoreRace((ParseObject) intent.getParcelableExtra("race"));
			startRequestFlow();
		} else {
			super.readIntentExtras(intent);
			applyPendingPayment();
		}

	}

	/**
	 * Digits-only tax id. An invalid one shows a snackbar and keeps the dialog open; a valid one
	 * is saved on the client.
	 */
	private void onTaxIdConfirmed(EditText input, DialogInterface dialog, int id) {
		String taxIdValue = DigitUtils.onlyDigits(input.getText().toString());
		if (!FieldValidator.isValidTaxId(taxIdValue)) {
			AppUtils.showSnackbar(this, getString(R.string.request_tax_id_invalid),
					ContextCompat.getColor(getBaseContext(), R.color.request_snackbar_background),
					ContextCompat.getColor(getBaseContext(), R.color.request_icon_inactive));
		} else {
			if (clientUser == null) {
				clientUser = app.getCurrentClient();
			}

			clientUser.put(Constants.TAX_ID, taxIdValue);
			clientUser.saveInBackground((ParseException e) -> onTaxIdSaved(dialog, e));
		}

	}

	/**
	 * Shows the auto-price switch and sets its state. setChecked also fires onAutoPriceChanged.
	 */
	private void setAutoPrice(Boolean active) {
		if (autoPriceSwitch != null && !isFinishing() && !isDestroyed()) {
			autoPriceSwitch.setVisibility(View.VISIBLE);
			autoPriceSwitch.setChecked(active);
		}

	}

	private void hideAutoPrice() {
		if (autoPriceSwitch != null && !isFinishing() && !isDestroyed()) {
			autoPriceSwitch.setVisibility(View.GONE);
		}
	}

	private static void dismissDialog(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

	/**
	 * Collapses the sheet and fills the payment line. With credits the icon goes at the end,
	 * otherwise at the start. For a loaded ride, it shows the service, addresses and estimate.
	 */
	private void showRideDetails() {

		if (!isFinishing() && !isDestroyed()) {

			BottomSheetBehavior.from(findViewById(R.id.bottomSheet)).setState(BottomSheetBehavior.STATE_COLLAPSED);

			AppCompatTextView paymentMethodValue = findViewById(R.id.paymentMethod);
			View paymentInfoContainer = findViewById(R.id.paymentInfoContainer);

			if (app.getDataStore().isUsingCredits()) {
				paymentMethodValue.setText(getString(R.string.request_method_label_credits, getString(PaymentMethods.INSTANCE.paymentMethodName(paymentMethodId))));
				paymentMethodValue.setCompoundDrawables(null, null, paymentIcon.getDrawable(), null);

			} else {
				paymentMethodValue.setText(getString(PaymentMethods.INSTANCE.paymentMethodName(paymentMethodId)));
				paymentMethodValue.setCompoundDrawables(paymentIcon.getDrawable(), null, null, null);

			}

			paymentInfoContainer.setVisibility(View.VISIBLE);

			if (ride != null) {

				if (selectedService != null) {
					super.loadServiceImage(selectedService);
					AppCompatTextView serviceLabel = findViewById(R.id.serviceLabel);
					serviceLabel.setText(selectedService.getName());
				}

				AppCompatTextView grayOrigin = findViewById(R.id.originAddress);
				AppCompatTextView destinationLayout = findViewById(R.id.destinyAddress);
				View destinationLabel = findViewById(R.id.addressDivider);
				String originAddress = ride.getString(Constants.ORIGIN_ADDRESS);
				String destiny = ride.getString(Constants.DESTINATION_ADDRESS);
				if (originAddress != null && !originAddress.isEmpty()) {
					grayOrigin.setText(originAddress);
					grayOrigin.setVisibility(View.VISIBLE);
				}

				if (destiny != null && !destiny.isEmpty()) {
					destinationLayout.setText(destiny);
					destinationLabel.setVisibility(View.VISIBLE);
					destinationLayout.setVisibility(View.VISIBLE);
				}

				showEstimate(ride.getDouble(Constants.DISTANCE),
						ride.getDouble("estimatedArrivalTime"));


			}
		}
	}

	/**
	 * In scheduling-only mode, it returns to main. Otherwise it shows the service list as
	 * immediate rides. If a schedule had been confirmed, the estimate is fetched again without
	 * momentOfRequest.
	 */
	private void resetToRequest() {

		if (app.getDataStore().getSettings().isSchedulingEnabled() && app.getDataStore().getSettings().isOnlyScheduling()) {
			goToMain(false);
			return;
		}

		statusText.setText(R.string.request_button);
		updateScheduleButton();
		changePassengerButton.setVisibility(View.VISIBLE);
		isScheduledRide = false;
		updateScheduleIcon(Boolean.FALSE);
		scheduledPanel.setVisibility(View.GONE);
		requestPanel.setVisibility(View.VISIBLE);
		requestPanel.animate().alpha(1f).setDuration(animationDuration).setListener(null);
		if (app.getDataStore().getSettings().isEstimateInfoEnabled()) {
			estimateText.setVisibility(View.VISIBLE);
		}
		if (scheduleConfirmed) {
			scheduleConfirmed = false;
			fetchFareEstimate();
		}
	}

	/**
	 * Logs the failure, clears ride data and restarts the app.
	 */
	private void onRaceFailedConfirmed(DialogInterface dialog, int which) {

		if (dialog != null) {
			Analytics.ErrorLogger.logEvent("race_request_failed", new HashMap<>());
			dialog.dismiss();
			AppUtils.clearRideData(getBaseContext());
			AppUtils.restartApp(getBaseContext());
		}

	}

	private void showServiceError() {
		if (!isFinishing()) {
			AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.RideAlertDialogTheme).create();
			alertDialog.setTitle(getString(R.string.request_service_error_title));
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getString(R.string.request_service_error_message));
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.request_ok), (dialog, which) -> onPaymentReset(dialog, which));

			alertDialog.show();
		}
	}

	/**
	 * Closes the step panel. Clients with a non-empty taxistaId who have not seen the notice get
	 * it first; its button then starts the request.
	 */
	private void startRequestFlow() {

		StepPanel stepPanel = this.stepPanel;
		if (stepPanel != null) {
			stepPanel.dismiss();
		}

		if (clientUser != null && clientUser.containsKey("taxistaId") && !clientUser.getString("taxistaId").isEmpty() && !app.getDataStore().isDriverNoticeSeen()) {
			new AlertDialog.Builder(this, R.style.RideAlertDialogTheme)
					.setTitle(R.string.request_driver_notice_title)
					.setMessage(R.string.request_driver_notice_message)
					.setPositiveButton(R.string.request_driver_notice_button, (dialog, which) -> onRetryConfirmed(dialog, which))
					.setCancelable(false)
					.show();
		} else {

			startRaceRequest();
		}

	}

	private void onRaceErrorDialogClosed(View vi) {
		errorDialog.dismiss();
	}

	/**
	 * Fades the estimate card out, or shows it again. Showing it again for a delivery reopens the
	 * delivery form.
	 */
	private void toggleEstimateOverlay() {
		if (estimateOverlay.getVisibility() == View.VISIBLE) {
			estimateOverlay.animate().alpha(0f).setDuration(animationDuration).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					estimateOverlay.setVisibility(View.GONE);
				}
			});
		} else {
			estimateOverlay.setVisibility(View.VISIBLE);
			estimateOverlay.animate().alpha(1f).setDuration(animationDuration).setListener(null);

			if (isDelivery) {
				openDeliveryForm();
			}

		}
	}

	/**
	 * Stores the fetched ride, restores the auto-price switch for editable proposal rides and
	 * fills the details.
	 */
	private void onRideFetched(ParseObject currentRide, ParseException e) {

		if (e == null && currentRide != null) {

			ride = (Ride2) currentRide;
			if (ride.isProposalMode() && ride.isPriceEditable()) {
				setAutoPrice(ride.getAutoRaise());
			}

			showRideDetails();
		}
	}

	/**
	 * The button shows the proposal price for editable services and the final price otherwise;
	 * manual services show no price. It fades the confirm panel in and the list or scheduled panel
	 * out.
	 */
	private void showEstimateCard() {

		double priceValue = selectedService.isPriceEditable() ? selectedService.getProposalPrice() : selectedService.getFinalPrice();

		String price = selectedService.isManual() ? "" : " " + TripFormatter.formatPrice(priceValue, this);

		if (isScheduledRide) {
			requestButton.setText(getString(R.string.request_schedule));
		} else {
			String buttonText = selectedService.isManual() ? getString(R.string.request_button) : getString(R.string.request_button_price, price);
			requestButton.setText(buttonText);
		}

		originText.setText(origin.getAddress());
		confirmPanel.setAlpha(0f);
		confirmPanel.setVisibility(View.VISIBLE);
		confirmPanel.animate().alpha(1f).setDuration(animationDuration).setListener(null);

		if (scheduledPanel.getVisibility() == View.VISIBLE) {

			statusText.setText(getString(R.string.request_scheduled_status, price));

			scheduledPanel.animate().alpha(0f).setDuration(animationDuration).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					scheduledPanel.setVisibility(View.GONE);
				}
			});

		} else {
			statusText.setText(getString(R.string.request_button_price, price));
			requestPanel.animate().alpha(0f).setDuration(animationDuration).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					requestPanel.setVisibility(View.GONE);
				}
			});

		}

	}

	/**
	 * Stops polling, closes any visible ride screen and marks the ride accepted in the data store.
	 * The ride screen opens only after the ride is pinned locally.
	 */
	public void startTrafficActivity() {
		Log.d(TAG, "startTrafficActivity:");
		cancelRaceTasks();
		if (TrafficCorrida.isActivityVisible)
			TrafficCorrida.instance.finish();

		if (ride != null) {
			Log.d(TAG, "startTrafficActivity rideId:" + ride.getObjectId());
			app.getDataStore().setSearchingDriver(false);
			app.getDataStore().setRideStarted(true);
			app.getDataStore().setRideStatus(RideStatus.ACCEPTED);
			app.getDataStore().setRatingShown(false);
			ride.pinInBackground((ParseException e2) -> openTrafficRide(e2));
		}
	}

	/**
	 * Tapping the already selected service (same object) shows its details before it is
	 * reselected.
	 */
	@Override
	public void onItemClick(DriverModel driverModel) {
		if (selectedService == driverModel) {
			showServiceDetails(driverModel.getName(), driverModel.getIconUrl(), driverModel.getFinalPrice(), driverModel.isManual(), driverModel.getDescription());
		}

		selectService(driverModel);
	}

	/**
	 * Stops polling and opens the rating screen for the current ride, clearing activities above
	 * it.
	 */
	@Override
	public void startRatingActivity() {
		Log.d(TAG, "startRatingActivity:");
		cancelRaceTasks();
		if (ride != null && (MobAppsApplication) getApplicationContext() != null) {
			Intent intent = new Intent(this, RatingActivity.class);
			intent.putExtra("idCorrida", ride.getObjectId());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Flags the return from payment so showServices does not reopen the service panel.
	 */
	public void openWallet() {
		Intent intent = new Intent(this, WalletActivity.class);
		intent.putExtra("payment_pendent", true);
		returningFromPayment = true;
		startActivityForResult(intent, walletRequestCode);
	}

	/**
	 * Stops the search and returns to the estimate card. needsRefresh makes the next request build
	 * a new ride.
	 */
	public void returnToConfirm() {
		Log.d(TAG, "returnToConfirmStep:");
		cancelRaceTasks();
		toggleEstimateOverlay();
		app.getDataStore().setSearchingDriver(false);
		super.setMapInteractive(Boolean.TRUE);
		needsRefresh = true;
	}

	/**
	 * Clears the search flag and toggles the estimate card.
	 */
	@Override
	public void setupViews() {
		app.getDataStore().setSearchingDriver(false);
		toggleEstimateOverlay();
	}

	/**
	 * Code 2 reloads the estimate when the method changed or no list exists yet. The wallet code
	 * refreshes the card icon. The delivery code continues the request only for a confirmed form;
	 * otherwise it returns to the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			paymentMethodContainer.setClickable(true);
			if ((data != null && data.getBooleanExtra("PAYMENT_CHANGE", false)) || (services == null)) {
				paymentMethodId = app.getDataStore().getPaymentMethodId();
				loadVoucher();
				fetchFareEstimate();
			}

		} else if (requestCode == walletRequestCode) {
			if (data != null) {
				showCardIcon();
			}
		} else if (requestCode == deliveryRequestCode) {
			if (data != null) {
				deliveryForm = data.getParcelableExtra("KEY_DELIVERY_FORM");
				if (deliveryForm == null) return;

				if (!deliveryForm.isConfirmed()) {
					isScheduledRide = false;
					resetRequestView();
					return;
				}
				if (canRequestRace()) {
					startRequestFlow();
				}

			} else {
				isScheduledRide = false;
				resetRequestView();
			}
		}
	}


	/**
	 * Back does nothing during a search. Otherwise it closes the innermost state: scheduled panel,
	 * service list, confirm panel, payment sheet, then the scheduled panel again.
	 */
	@Override
	public void onBackPressed() {
		if (app.getDataStore().isSearchingDriver()) {
			return;
		}

		if (app.getDataStore().getSettings().isOnlyScheduling() && app.getDataStore().getSettings().isSchedulingEnabled() && scheduledPanel.getVisibility() == View.VISIBLE) {
			goToMain(false);
		} else if (requestPanel.getVisibility() == View.VISIBLE && !isPaymentSheetShowing()) {
			if (app.getDataStore().getSettings().isOnlyScheduling() && app.getDataStore().getSettings().isSchedulingEnabled()) {
				enableScheduledRide();
			} else {
				goToMain(false);
			}

		} else if (confirmPanel.getVisibility() == View.VISIBLE && !isPaymentSheetShowing()) {
			// Back to the service selection

			findViewById(R.id.originMaker).setVisibility(View.GONE);
			// Going back from the confirm panel clears the route and markers. It keeps the
			// scheduled state only when a schedule was confirmed.
			findViewById(R.id.cardCurrentLocationInfo).setVisibility(View.INVISIBLE);
			if (originPin != null) {
				origin.setLatLng(originPin.getPosition());
			}
			if (routePolyline != null) {
				routePolyline.remove();
			}
			if (destinationMarker != null) {
				destinationMarker.remove();
			}

			super.drawPolyLineOnMap(null);

			if (scheduleConfirmed) {
				statusText.setText(getString(R.string.request_schedule));
			} else {

				statusText.setText(R.string.request_button);
				updateScheduleButton();
			}

			if (!scheduleConfirmed) {
				isScheduledRide = false;
				updateScheduleIcon(Boolean.FALSE);
			}
			changePassengerButton.setVisibility(View.VISIBLE);
			hideAutoPrice();

			setMapMarkers();
			confirmPanel.setVisibility(View.GONE);
			scheduledPanel.setVisibility(View.GONE);
			requestPanel.setVisibility(View.VISIBLE);
			updateProposalButton();
			requestPanel.animate().alpha(1f).setDuration(animationDuration).setListener(null);
			servicesList.setVisibility(View.VISIBLE);

			if (app.getDataStore().getSettings().isEstimateInfoEnabled()) {
				estimateText.setVisibility(View.VISIBLE);
			}
		} else if (isPaymentSheetShowing()) {
			findViewById(R.id.cardServices).setVisibility(View.VISIBLE);
			paymentSheet.dismiss();
		} else if (scheduledPanel.getVisibility() == View.VISIBLE) {
			resetToRequest();
		}
	}

	/**
	 * Sets up the map, views and listeners, then resolves the client. On a fresh start, it reads
	 * the intent and starts the estimate or scheduling. It may then resume an interrupted search
	 * or jump to the ride or rating screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ride_request);

		super.setupToolbar();

		app = (MobAppsApplication) getApplication();
		userSession = app.getDataStore();
		messages = AppUtils.getMessages(this, userSession.getMessageSet());

		mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.requestMap);
		mapFragment.getMapAsync(this);

		MapsInitializer.initialize(getApplicationContext());

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		initViews();

		paymentMethodContainer.setOnClickListener(paymentClickListener);
		requestContainer.setOnClickListener(requestClickListener);
		requestButton.setOnClickListener(requestClickListener);
		changePassengerButton.setOnClickListener(requesterClickListener);
		scheduleButton.setOnClickListener((View v) -> {
			onScheduleClicked(v);
		});

		hourText.setOnClickListener(timeClickListener);
		dateText.setOnClickListener(dateClickListener);
		autoPriceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			onAutoPriceChanged(buttonView, isChecked);
		});

		updateTimeLabel();
		updateDateLabel();
		animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

		String clientId = app.getDataStore().getClientId();
		// Neither a client id nor a user opens the payment-failed dialog, which restarts the app.
		if (clientId.equalsIgnoreCase("") && ParseUser.getCurrentUser() == null) {
			showPaymentFailed();
		} else if (clientId.equalsIgnoreCase("")) {
			ParseQuery<ParseObject> query = ParseQuery.getQuery(Constants.CLIENT_CLASS);
			query.whereEqualTo("user", ParseUser.getCurrentUser());
			query.getFirstInBackground((clientObject, e) -> onClientFetched(clientObject, e));
		} else {
			clientUser = ParseObject.createWithoutData(Constants.CLIENT_CLASS, clientId);
		}

		Intent intent = getIntent();
		// Intent handling and the first estimate run only on a fresh start; recreation goes
		// through onRestoreInstanceState.
		if (intent != null && savedInstanceState == null) {

			readIntent(intent);

			paymentMethodId = app.getDataStore().getPaymentMethodId();
			expectedTime = app.getDataStore().getExpectedTime();
			loadVoucher();

			if (app.getDataStore().getSettings().isOnlyScheduling()) {
				enableScheduledRide();
			} else {
				fetchFareEstimate();
			}

		}

		if (needsRefresh) {
			if (app.getDataStore().getRideStatus().equals(RideStatus.PENDING)) {
				// The request was interrupted before being confirmed
				isDriverSearching = true;
				// A stored PENDING status means the save may not have finished, so the newest ride
				// is checked.
				verifyLastRace();
			} else if (app.getDataStore().isSearchingDriver() && savedInstanceState == null) {
				isDriverSearching = true;

				String rideId = app.getDataStore().getCurrentRideId();
				ride = (Ride2) ParseObject.createWithoutData(Constants.RIDE_CLASS, rideId);

				recoverRide();
			}
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("racingAccepted");
		filter.addAction(Constants.ACTION_MEETING_REQUEST);
		filter.addAction(ERROR_NO_PAYMENT_METHOD);
		filter.addAction(ERROR_NO_SERVICE);
		filter.addAction(ERROR_NO_DRIVERS);
		filter.addAction(ACTION_NEW_DRIVE_PROPOSAL);

		LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);
		createNotificationChannel(this);

		backFab.setOnClickListener((View v) -> {
			onFabClicked(v);
		});

		Log.d(TAG, "isMeeetingRequest:" + app.getDataStore().isMeetingRequest() + " Status:" + app.getDataStore().getRideStatus());

		// A meeting request with an active status goes to the ride screen, and one with a finished
		// status goes to rating.
		if (app.getDataStore().isMeetingRequest() && (app.getDataStore().getRideStatus().equalsIgnoreCase(RideStatus.ACCEPTED) ||
				app.getDataStore().getRideStatus().equalsIgnoreCase(RideStatus.DRIVER_ARRIVED) ||
				app.getDataStore().getRideStatus().equalsIgnoreCase(RideStatus.DRIVER_ON_WAY))) {
			Log.d(TAG, "Ride In Progress go to Traffic");
			ride = (Ride2) ParseObject.createWithoutData(Constants.RIDE_CLASS, app.getDataStore().getCurrentRideId());
			startTrafficActivity();
		} else if (app.getDataStore().isMeetingRequest() && app.getDataStore().getRideStatus().equalsIgnoreCase(RideStatus.FINISHED)) {
			ride = (Ride2) ParseObject.createWithoutData(Constants.RIDE_CLASS, app.getDataStore().getCurrentRideId());
			startRatingActivity();
		}

		fieldValidator = new FieldValidator(this);
	}

	/**
	 * Stops tasks during a search. It stops the foreground service only when no search or meeting
	 * request is active, and drops a promotion applied by this screen.
	 */
	@Override
	protected void onDestroy() {
		clearErrorDialog();
		if (app.getDataStore().isSearchingDriver()) {
			cancelRaceTasks();
		}

		if (!app.getDataStore().isSearchingDriver() && !app.getDataStore().isMeetingRequest()) {
			ForegroundService.Companion.stopService(this);
		}

		if (promoApplied) {
			app.getDataStore().clearPromotion();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent: action=" + intent.getAction());
		handleIntentAction(intent);
	}

	/**
	 * During a search, it refreshes the service messages and shows the ride notification while the
	 * screen is in the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		dismissLoading();
		if (app.getDataStore().isSearchingDriver()) {

			selectedService = app.getDataStore().getSelectedService();
			if (selectedService != null) {
				messages = AppUtils.getServiceMessages(getBaseContext(), selectedService);
			}

			AppNotificationManager.INSTANCE.showRideConfirmNotification(this, messages);
		}
	}

	/**
	 * Restores the scheduling, voucher, payment, route and pending state saved by
	 * onSaveInstanceState. It rebuilds the service list when none exists and resumes a running
	 * search.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		Log.d(TAG, "onRestoreInstanceState:");

		isScheduledRide = savedInstanceState.getBoolean("isScheduledRide", false);
		pickupTime = Calendar.getInstance();
		pickupTime.setTimeInMillis(savedInstanceState.getLong("scheduledDate", pickupTime.getTimeInMillis()));
		scheduleConfirmed = savedInstanceState.getBoolean("scheduledRaceConfirm", false);
		hasVoucher = savedInstanceState.getBoolean(Constants.HAS_VOUCHER);
		paymentMethodId = savedInstanceState.getString(Constants.PAYMENT_METHOD, app.getDataStore().getPaymentMethodId());
		returningFromPayment = savedInstanceState.getBoolean("PAYMENT_CARD_ACTIVITY", false);
		if (services == null) {
			showRaceProgress(Boolean.TRUE);
			ArrayList<DriverModel> list = DriverModel.Companion.loadAll(this, null);
			showServices(list);
		}

		String auxID = savedInstanceState.getString("selectServiceId", "");

		// Restores the selected service by its id
		if (selectedService == null || selectedService.getId() == null
				|| selectedService != null && !auxID.isEmpty() && !selectedService.getId().equals(auxID)) {
			// Replaced when there is no service, the service has no id, or a different non-empty
			// id was saved.
			selectedService = DriverModel.Companion.findById(this, auxID);
		}


		distance = savedInstanceState.getDouble(Constants.DISTANCE, 0.0);
		time = savedInstanceState.getDouble(Constants.TIME, 0.0);
		showEstimate(distance, time);
		expectedTime = savedInstanceState.getString("expectedTime");

		if (hasVoucher) {
			voucher = ParseObject.createWithoutData(Constants.VOUCHER_CLASS, savedInstanceState.getString(Constants.VOUCHER_ID));
			paymentMethodText.setText(getString(R.string.request_method_voucher_restored, getString(PaymentMethods.INSTANCE.paymentMethodName(paymentMethodId))));

			if (savedInstanceState.containsKey(KEY_DISCOUNT)) {
				discount = savedInstanceState.getDouble(KEY_DISCOUNT);
			}

		}

		if (savedInstanceState.containsKey(KEY_POLYLINE)) {
			if (savedInstanceState.getString(KEY_POLYLINE) != null) {
				routePoints = com.google.maps.android.PolyUtil.decode(savedInstanceState.getString(KEY_POLYLINE));
			}
		}

		paymentMethodContainer.setClickable(savedInstanceState.getBoolean("isClickMethodPay", true));
		if (paymentMethodId != null) {
			updatePaymentMethod(paymentMethodId);
		}

		pendingPaymentId = savedInstanceState.getString(Constants.PENDING_PAYMENT_ID, "");
		applyPendingPayment();

		pendingPayment = savedInstanceState.getDouble("pendencia");
		if (pendingPayment > 0.0) {
			showPaymentSheetAsync();
		}

		Log.d(TAG, "isMeetingRequest:" + app.getDataStore().isMeetingRequest() + " status:" + app.getDataStore().getRideStatus());

		if (app.getDataStore().isMeetingRequest() && app.getDataStore().getRideStatus().equalsIgnoreCase(RideStatus.ACCEPTED)) {
			ride = (Ride2) ParseObject.createWithoutData(Constants.RIDE_CLASS, app.getDataStore().getCurrentRideId());
			startTrafficActivity();
		}
		if (app.getDataStore().isSearchingDriver()) {
			ride = (Ride2) ParseObject.createWithoutData(Constants.RIDE_CLASS, app.getDataStore().getCurrentRideId());
			isDriverSearching = savedInstanceState.getBoolean(Constants.DRIVER_SEARCHING);
			recoverRide();
		}
	}

	/**
	 * Reloads the voucher, removes the foreground notification and observes payment method changes
	 * through onPaymentChanged.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		loadVoucher();
		notificationManager.cancel(ForegroundService.NOTIFICATION_ID);
		observePaymentMethod(app.getDataStore().getPaymentMethodId(), this::onPaymentChanged);
	}

	/**
	 * Saves the keys that onRestoreInstanceState reads back, plus the search lock and ride id
	 * while searching.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		if (app.getDataStore().isSearchingDriver()) {
			outState.putBoolean(Constants.RIDE_LOCKED, true);
			if (ride != null) {
				outState.putString(Constants.RIDE_ID, ride.getObjectId());
			}
			outState.putBoolean(Constants.DRIVER_SEARCHING, isDriverSearching);
		}

		if (selectedService != null && selectedService.getId() != null) {
			outState.putString("selectServiceId", selectedService.getId());
		}
		outState.putBoolean("isClickMethodPay", paymentMethodContainer.isClickable());
		outState.putBoolean("PAYMENT_CARD_ACTIVITY", returningFromPayment);

		outState.putDouble(Constants.DISTANCE, distance);
		outState.putDouble(Constants.TIME, time);
		outState.putString(Constants.PAYMENT_METHOD, paymentMethodId);
		outState.putString("expectedTime", expectedTime);
		try {
			if (routePoints != null) {
				outState.putString(KEY_POLYLINE, com.google.maps.android.PolyUtil.encode(routePoints));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (hasVoucher) {
			outState.putBoolean(Constants.HAS_VOUCHER, true);
			outState.putString(Constants.VOUCHER_ID, voucher.getObjectId());
			if (discount != -1.0) {
				outState.putDouble(KEY_DISCOUNT, discount);
			}

		}

		outState.putString(Constants.PENDING_PAYMENT_ID, pendingPaymentId);
		outState.putDouble("pendencia", pendingPayment);

		outState.putBoolean("isScheduledRide", isScheduledRide);
		outState.putLong("scheduledDate", pickupTime.getTimeInMillis());
		outState.putBoolean("scheduledRaceConfirm", scheduleConfirmed);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Opens the method picker under code 2, centered on the origin when known.
	 */
	public void openMethodPayment(View v) {
		Intent intent = new Intent(this, WalletActivity.class);

		// Start location shown on the wallet map
		LatLng originLocation = origin.getLatLng();
		if (originLocation != null) {
			intent.putExtra("lat", originLocation.latitude);
			intent.putExtra("lng", originLocation.longitude);
		}
		intent.putExtra("backToSelect", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * Stops tasks and returns to MainActivity, clearing activities above it.
	 */
	@Override
	public void goToMain(boolean wasScheduled) {

		cancelRaceTasks();
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(MainActivity.EXTRA_WAS_SCHEDULED, wasScheduled);
		startActivity(intent);
		finish();
	}

	@Override
	public void stopRaceTasks() {
		cancelRaceTasks();
	}

	/**
	 * Creates the "default" notification channel on API 26 and above.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public void createNotificationChannel(Context context) {
		// NotificationChannel only exists on API 26+
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		int importance = NotificationManager.IMPORTANCE_DEFAULT;
		CharSequence name = "Channel name";
		String description = "Channel description";

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationChannel channel = new NotificationChannel("default", name, importance);
		channel.setDescription(description);
		notificationManager.createNotificationChannel(channel);
	}

	/**
	 * Resets the searching UI and stops the chronometer even while finishing. The static timer and
	 * task are cancelled only when not finishing. All notifications are cancelled.
	 */
	public void cancelRaceTasks() {
		Log.d(TAG, "cancelTasksRace:");
		backFab.setVisibility(View.VISIBLE);
		searchingPanel.setVisibility(View.GONE);
		if (searchChronometer != null) {
			searchChronometer.stop();
		}

		if (isFinishing()) {
			return;
		}

		if (statusTask != null) {
			Log.d(TAG, "taskRequestAceitar is not null");
			statusTask.cancel();
			statusTask = null;
		}
		if (statusTimer != null) {
			Log.d(TAG, "scheduleStatusRace is not null");
			statusTimer.purge();
			statusTimer.cancel();
			statusTimer = null;
		}

		notificationManager.cancelAll();
	}

	/**
	 * Shows the accepted message and opens the ride screen.
	 */
	@Override
	public void onRideAccepted() {
		String acceptedRide = messages.getMessage(R.array.request_ride_accepted);
		Toast.makeText(getBaseContext(), acceptedRide, Toast.LENGTH_LONG).show();
		startTrafficActivity();
	}

	/**
	 * Marks the ride for rebuilding, closes the error dialog and returns to the estimate view.
	 */
	@Override
	public void returnToRequest() {
		Log.d(TAG, "returnToRequest:");
		super.showToast(R.string.request_returned);
		needsRefresh = true;
		clearErrorDialog();
		setupViews();
	}

	/**
	 * Requests the fare estimate for origin, optional destination and waypoints. It adds the
	 * pickup time for scheduled rides, the voucher when present, and the known time and distance.
	 * Without an origin, it hides the service panel and passenger button instead.
	 */
	public void fetchFareEstimate() {
		Log.d(TAG, "fareEstimateRace  methodPaymentID:" + paymentMethodId);
		if (origin.getLatLng() != null) {
			showRaceProgress(Boolean.TRUE);
			HashMap<String, Object> params = new HashMap<>();
			params.put("lat1", origin.getLatLng().latitude);
			params.put("lng1", origin.getLatLng().longitude);

			if (destination.getLatLng() != null) {
				params.put("lat2", destination.getLatLng().latitude);
				params.put("lng2", destination.getLatLng().longitude);
			}

			if (waypoints.size() > 0) {
				params.put("waypoints", super.toWaypointList(waypoints));
			}


			if (isScheduledRide) {
				params.put("momentOfRequest", pickupTime.getTimeInMillis());
			}
			if (hasVoucher) {
				app.getDataStore().setVoucherId(voucher.getObjectId());
				params.put("cupomId", voucher.getObjectId());
			}

			params.put("clienteId", app.getDataStore().getClientId());
			params.put("methodPaymentID", paymentMethodId);
			if (time != -1.0 && distance != -1.0) {
				params.put(KEY_TIME, time);
				params.put(KEY_DISTANCE, distance);
			}
			ParseCloud.callFunctionInBackground("fareEstimateNew", params, (HashMap results, ParseException e) -> onFareEstimate(results, e));
		} else {
			servicesPanel.setVisibility(View.GONE);
			changePassengerButton.setVisibility(View.GONE);
		}
	}
}
