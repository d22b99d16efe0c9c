/*
 * Shows the passenger's ride in progress. The ride is loaded from the Parse server, or from the
 * local datastore when the screen is restored, and the driver's profile is fetched through the
 * "getDriver" cloud function to fill the driver card. Ride status changes arrive as local
 * broadcasts handled by actionReceiver and as server fetches that funnel into verifyRaceStatus.
 * These end in dialogs or in leaving for the rating, PixActivity, chat, confirm or main screens.
 * State is shared through this class's fields, the inherited ride, driver and category, and the
 * session, and whichever callback returns first fills them. onCreate must bind views and create
 * the presenter before any callback reads them.
 */
package com.galnodor.ui.ride.rideinprogress;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.chip.Chip;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.galnodor.R;
import com.galnodor.core.Analytics;
import com.galnodor.core.AppNotificationManager;
import com.galnodor.core.ChatManager;
import com.galnodor.data.SessionManager;
import com.galnodor.data.RideStatus;
import com.galnodor.databinding.PinCodeConfirmBinding;
import com.galnodor.data.db.AppRoomDatabase;
import com.galnodor.models.PaymentMethods;
import com.galnodor.models.DeviceInfo;
import com.galnodor.models.Driver;
import com.galnodor.models.Ride2;
import com.galnodor.services.ForegroundService;
import com.galnodor.ui.chat.ChatActivity;
import com.galnodor.ui.driverdetails.DriverDetailsActivity;
import com.galnodor.ui.main.MainActivity;
import com.galnodor.ui.pix.PixActivity;
import com.galnodor.ui.ride.rating.RatingActivity;
import com.galnodor.ui.riderequest.ConfirmActivity;
import com.galnodor.utils.AppUtils;
import com.galnodor.utils.CarColor;
import com.galnodor.utils.Constants;
import com.galnodor.workers.ArrivalWorker;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;

/**
 * Fields used here but not declared, such as ride, driver, category, presenter, driverMarker,
 * userMarker, routePoints and the polylines, are inherited from RideInProgressActivity. This class
 * fills them from server callbacks and reads them back when it draws.
 */
public class TrafficCorrida extends RideInProgressActivity {

    public static final String installationKey = "installation";
    /**
     * instance is set to the newest screen in onCreate and cleared in onDestroy only while it
     * still points at that screen. isActivityVisible turns true in onCreate and onResume and false
     * only in onDestroy, so it stays true while the screen is paused.
     */
    public static TrafficCorrida instance = null;
    /**
     * Static, so it outlives a single screen. In this file it is only copied into and out of the
     * saved-state bundle.
     */
    private static String encodedPolyline;
    private final String logTag = "TrafficRace";
    /**
     * Compared with the driver's status object id in two places. In onDriverFetched a match starts
     * the status polling, and in onDriverStatusFetched a non-empty id that differs stops it.
     */
    private final String activeDriverStatusId = "GhrjUdf9M8";
    private final String deviceTypeKey = "deviceType";
    private final String appVersionKey = "appVersion";
    /**
     * Handed to AppUtils.callNumber and matched again in onRequestPermissionsResult, so granting
     * the permission retries callDriver.
     */
    private final int permissionRequestCode = 20;

    public static boolean isActivityVisible = false;

    private TextView driverNameView;
    private ConstraintLayout driverCardLayout;
    private CardView driverDetailsCard;
    private TextView carModelView;
    private TextView plateView;
    private ImageView driverPhotoView;
    private TextView ratingView;
    private TextView paymentMethodView;
    private ImageView carImage;

    private SlidingUpPanelLayout slidingPanel;
    private TextView statusText;
    private LinearLayout bottomSheetLayout;
    private CardView helpCard;
    private TextView extraInfoView;
    private CardView bottomCard;

    private HashMap<String, String> driverParams;
    private SessionManager preferences;

    private String driverFirstName;
    private String driverPhone;
    private String driverRating;
    private String carDescription;
    private String driverPhotoUrl;
    private String paymentMethod;
    private String driverId;
    /**
     * The three animation indices and needsDirections are only written to and read back from the
     * saved-state bundle in this file.
     */
    private int animationIndex;
    private int lastCarAnimationIndex;
    private int nextAnimationIndex;
    private int finishedRides;
    private boolean needsDirections;
    private DeviceInfo deviceInfo;

    /**
     * Each entry is a map read from the driver's "docs" list. openDriverDetails keeps only the
     * "type" and "situation" pairs it recognises.
     */
    private List<HashMap<String, String>> documents;
    private String plate;
    private NotificationManager notificationManager;
    private ProgressDialog loadingDialog;

    /**
     * A null confirmCancelDialog means no confirmation is on screen. Both of its buttons dismiss
     * it and reset it to null, so a second tap on the bottom sheet cannot stack a second copy.
     */
    private AlertDialog confirmCancelDialog = null;
    private AlertDialog secondCancelDialog;
    private AlertDialog driverNotFoundDialog = null;
    private AlertDialog raceEndedDialog;
    /**
     * Once created it is never set back to null, so showPinCode shows the pin at most once per
     * screen instance, even after the dialog is dismissed.
     */
    private AlertDialog pinCodeDialog;
    /**
     * Set true by onPassengerBoarded and false by every non-terminal, non-started verification.
     * updateDriverViews reads it to decide whether the driver info dialog is still worth showing.
     */
    public boolean isRaceStarted = false;
    /**
     * Set and cleared within the same synchronous openChat call, so it only blocks a nested call
     * made while the chat dialog or activity is being started.
     */
    private boolean isChatOpening = false;
    /**
     * A whole-month count from the driver object's creation date, computed by monthsSince and
     * passed to the driver details screen.
     */
    private int driverMonthsActive;

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so these
     * broadcasts reach the screen only while it exists. The handler picks a branch by comparing
     * the action string.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(NEW_MESSAGE_ACTION)) {
                    Log.d(logTag, "broadcastReceiver ACTION_NEW_MESSAGE_CHAT");
                    // A new chat message opens the chat as a dialog over the ride rather than as a
                    // separate activity.
                    openChat(true);
                } else if (action.equals(Constants.ACTION_NEW_RIDE)) {
                    String newRideId = intent.getStringExtra(AppNotificationManager.newRideIdArgKey);
                    // The new ride id may be absent. showRaceCanceledDialog then sends the
                    // passenger home instead of recreating the request.
                    showRaceCanceledDialog(newRideId);
                } else if (action.equals(Constants.ACTION_DRIVER_CANCELED)) {
                    showDriverCanceledDialog();
                } else if (action.equals(Constants.ACTION_RIDE_STARTED)) {
                    // The boarding UI switch happens before the inherited pickup flag is cleared.
                    onPassengerBoarded();
                    isAwaitingPickup = false;
                } else if (action.equals(Constants.ACTION_RIDE_FINISHED)) {
                    Log.d(logTag, "broadcastReceiver BROADCAST_STATUS_FINALIZADA");
                    openRatingScreen();
                } else if (action.equals(Constants.ACTION_PIX_PAYMENT)) {
                    Log.d(logTag, "broadcastReceiver BROADCAST_PIX_PAYMENT");
                    // -1 stands in when the broadcast carries no total and is passed through
                    // unchanged as the price for PixActivity.
                    double value = intent.getDoubleExtra("total", -1);
                    String rideId = intent.getStringExtra("rideId");
                    openPixPayment(rideId, value);
                } else if (action.equals(Constants.ACTION_WAITING)) {
                    // The session status is stored first, so later reads such as updateDriverViews
                    // see WAITING. The countdown starts only when none exists, so repeated waiting
                    // broadcasts do not start a second one.
                    getMobApplication().getSession().setRideStatus(RideStatus.WAITING);
                    showWaitingDialog();
                    if (boardingCountdown == null) {
                        presenter.startCountdown();
                    }
                } else if (action.equals(ForegroundService.ACTION_DRIVER_LOCATION_UPDATE)) {
                    // Missing extras default to 0.0 for latitude, longitude and rotation.
                    resetRideView();
                    updateLocation(intent.getDoubleExtra("lat", 0.0), intent.getDoubleExtra("lng", 0.0), intent.getDoubleExtra("rotation", 0.0));
                } else if (action.equals(ForegroundService.ACTION_CONNECTION_CHANGED)) {
                    // A missing extra counts as disconnected.
                    boolean  connected = intent.getBooleanExtra("isConnected", false);
                    if (connected) {
                        resetRideView();
                    } else {
                        showConnectionLost();
                    }
                }
            }
        }
    };

    /**
     * These listeners are fields, so the same instances are reused each time updateDriverViews
     * sets the card listener again.
     */
    private View.OnClickListener driverCardClickListener = view -> onDriverDetailsClicked(view);

    /**
     * A tap on the bottom sheet refetches the ride. onRideStatusFetched then shows either the
     * canceled notice or the two-step cancellation flow.
     */
    private View.OnClickListener bottomSheetClickListener = view -> refreshRide(view);

    private View.OnClickListener driverDetailsClickListener = view -> onCallClicked(view);

    private View.OnClickListener helpClickListener = view -> onNoOpClick(view);

    private View.OnClickListener bottomCardClickListener = view -> onChatClicked(view);

    /**
     * Only the reference is cleared. The dialog's button has already closed it.
     */
    private void onDriverNotFoundDismissed(DialogInterface dialog, int which) {
        driverNotFoundDialog = null;
    }

    private void onHeaderCardClicked(View view) {
        super.showSecurityResourcesDialog();
    }
    /**
     * Callback of the "getDriver" cloud function started by fetchDriverDetails. It copies the
     * driver's fields into this screen's fields, redraws the card through updateDriverViews and
     * dismisses the loading dialog. A null object with no error changes nothing, and the loading
     * dialog stays up until onPause.
     */
    private void onDriverFetched(ParseObject object, ParseException e) {
        if (e == null) {
            Log.d(logTag, "callFunctionInBackground(getDriver) : Success!");
            if (object != null) {
                driverMonthsActive = monthsSince(object.getCreatedAt());
                ParseObject statusObject = object.getParseObject("status_condutor");
                // Polling starts only when the driver's status pointer matches
                // activeDriverStatusId and "destino_corrida_atual" holds at least two entries.
                if (statusObject != null && statusObject.getObjectId().equals(activeDriverStatusId)) {
                    JSONArray secondRaceLocationArray = object.getJSONArray("destino_corrida_atual");
                    if (secondRaceLocationArray != null && secondRaceLocationArray.length() > 1) {
                        try {
                            // Index 0 goes in as latitude and index 1 as longitude, in LatLng
                            // constructor order. If either entry is not numeric, the exception is
                            // printed and polling does not start.
                            secondRaceDestination  = new LatLng(secondRaceLocationArray.getDouble(0), secondRaceLocationArray.getDouble(1));
                            startDriverLocationUpdates();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }

                ParseGeoPoint geoPoint = object.getParseGeoPoint("localizacao");
                ParseFile photo = object.getParseFile("foto");
                String nome = object.getString("nome");
                // Without a stored location the map icons are left as they are.
                if (geoPoint != null) {
                    setupIconsMap(geoPoint);
                }
                driverPhone = object.getString("celular");

                if (nome != null) {
                    // Only the first space-separated word is kept, so "A B C" becomes "A". A name
                    // made only of spaces splits into an empty array, and then the raw name is
                    // kept. A leading space gives an empty first word.
                    String[] nameParts = nome.split(" ");
                    if (nameParts.length > 0) {
                        driverFirstName = nameParts[0];
                    } else {
                        driverFirstName = nome;
                    }
                }

                // The average is kept as text and formatted later in updateDriverViews. The
                // finished count is parsed as an int for the details screen, so it must be a
                // whole-number string such as "12".
                if (object.containsKey("avaliacao")) {
                    driverRating = object.getMap("avaliacao").get("averageDriver").toString();
                    finishedRides = Integer.parseInt(object.getMap("avaliacao").get("finished").toString());
                }

                if (object.containsKey("docs")) {
                    documents = object.getList("docs");
                }

                // The call card appears only for non-private rides where the driver has a phone
                // number.
                if (!getMobApplication().getSession().getDriver().isPrivateRide() && driverPhone != null) {
                    driverDetailsCard.setVisibility(View.VISIBLE);
                }

                // For the pt-BR region the stored color text is shown as is. Other regions get the
                // localized label from translateCarColor, so a model "M" with color "Azul" becomes
                // "M - " followed by the Azul entry of car_color_labels.
                if (preferences.getRegion().getLanguageTag().equals("pt-BR")) {
                    carDescription =
                            object.getString("modeloMoto") + " - " + object.getString("cor_carro");
                } else {
                    String color = object.getString("cor_carro");
                    carDescription =
                            object.getString("modeloMoto") + " - " + translateCarColor(color);
                }
                // A null plate makes updateDriverViews leave the plate view untouched.
                if (object.containsKey("placa")) {
                    plate = object.getString("placa");
                } else {
                    plate = null;
                }
                // Reset before each fetch result, so a driver without a photo falls back to the
                // placeholder instead of an earlier URL.
                driverPhotoUrl = null;
                if (photo != null) {
                    driverPhotoUrl = photo.getUrl();
                }

                // updateDriverViews uses this name to pick the marker icon and the category's car
                // drawable.
                if (object.containsKey("cor_carro")) {
                    markerIconName = object.getString("cor_carro");
                }

                // A DeviceInfo is built whenever the key exists. Its type and version are both
                // null unless the installation object holds both keys. openChat passes it along
                // with the driver.
                if (object.containsKey(installationKey)) {
                    ParseObject installationObject = object.getParseObject(installationKey);
                    String type = null;
                    String version = null;
                    if (installationObject != null
                        && installationObject.has(deviceTypeKey)
                        && installationObject.has(appVersionKey)) {
                        type = installationObject.getString(deviceTypeKey);
                        version = installationObject.getString(appVersionKey);
                    }
                    deviceInfo = new DeviceInfo(type, version);
                }

                // The card is redrawn before the loading dialog is dismissed, so the passenger
                // never sees an empty card between the two.
                updateDriverViews(driverFirstName, carDescription, driverPhotoUrl, driverRating, plate);

                if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
            }
        } else {
            // On failure the view is rebuilt from whatever data is already held, as a retry that
            // fetches nothing more.
            loadDataView(true);
        }
    }

    /**
     * Callback of the re-query made in loadDataView when the ride lacked its driver pointer. When
     * the pointer is now present, the ride is replaced and the driver fetched. loadDataView(true)
     * then runs in every case, and with the retry flag set it neither queries nor fetches again.
     */
    private void onRideFetchedWithDriver(ParseObject object, ParseException e) {
        if (e == null && object != null) {
            if (object.getParseObject(Constants.KEY_DRIVER) != null) {
                ride = (Ride2) object;
                loadRideInfo();
                driverId = ride.getParseObject(Constants.KEY_DRIVER)
                        .getObjectId();
                fetchDriverDetails();
            }
        }
        loadDataView(true);
    }

    /**
     * Nothing happens before the ride has loaded.
     */
    private void refreshRide(View view) {
        if (ride != null) {
            ride.fetchInBackground((o, e) -> onRideStatusFetched(o, e));
        }
    }

    private void onCallClicked(View view) {
        callDriver();
    }

    private void onNoOpClick(View view) {
    }

    private void onChatClicked(View view) {
        openChat(false);
    }

    private void onDriverDetailsClicked(View view) {
        openDriverDetails();
    }

    /**
     * Statuses are compared case-insensitively. A cancelled ride stops the foreground service and
     * shows the canceled notice with the ride's second ride id. Any other status starts the
     * cancellation confirmation. Errors are only printed.
     */
    private void onRideStatusFetched(ParseObject object, ParseException exception) {
        if (exception == null) {
            String status = object.getParseObject(Constants.KEY_STATUS).getObjectId();
            if (status.equalsIgnoreCase(RideStatus.CANCELLED)) {
                ForegroundService.Companion.stopService(this);
                showRaceCanceledDialog(((Ride2) object).getSecondRideId());
            } else {
                showConfirmCancellationDialog();
            }
        } else {
            exception.printStackTrace();
        }
    }

    /**
     * Callback of the server query made in onCreate when the intent names a ride. The private-ride
     * flag is set only when the payment pointer id equals the fixed id below, and is cleared
     * otherwise.
     */
    private void onRideFirstLoaded(ParseObject object, ParseException exception) {
        if (exception == null) {
            Log.d(logTag, "Ride getFirstInBackground: success!");
            ride = (Ride2) object;

            if (ride.getPaymentObject() != null && ride.getPaymentObject().getObjectId().equals("f42a780b3c")) {
                getMobApplication().getSession().setPrivateRide(true);
            } else getMobApplication().getSession().setPrivateRide(false);

            // loadRideInfo runs before loadDataView, so category and driver are already known when
            // the card and texts are drawn.
            loadRideInfo();
            // The second ride id is stored before verifyRaceStatus runs, so later dialogs can read
            // it from the session.
            if (ride.getParseObject(Constants.KEY_SECOND_RIDE) != null)
                getMobApplication().getSession().setSecondRideId(
                        ride.getParseObject(Constants.KEY_SECOND_RIDE).getObjectId()
                );
            loadDataView(false);

            verifyRaceStatus(ride.getParseObject(Constants.KEY_STATUS).getObjectId(), ride.getSecondRideId());
        } else {
            Log.d(logTag, "Ride getFirstInBackground: fail!");
            // On any error the passenger only gets a toast. The loading dialog stays until
            // onPause.
            Toast.makeText(getBaseContext(), getString(R.string.raceDeleted), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Leaves for RatingActivity. An open waiting notice is dismissed and dropped first, the
     * foreground service is stopped, and this screen finishes.
     */
    private void openRatingScreen() {
        super.hideSecondRaceButton();
        Log.d(logTag, "startRatingActivity");
        if (raceEndedDialog != null && raceEndedDialog.isShowing()) {
            raceEndedDialog.dismiss();
            raceEndedDialog = null;
        }
        Analytics.ErrorLogger.logEvent("race_ended", new HashMap<>());
        ForegroundService.Companion.stopService(this);
        Intent ratingIntent = new Intent(TrafficCorrida.this, RatingActivity.class);
        // The session id is used first and is replaced by the loaded ride's id when a ride exists.
        // The extra is null only when neither is known.
        String id = null;
        if (getMobApplication().getSession().getRideId() != null) {
            id = getMobApplication().getSession().getRideId();
        }
        if (ride != null) {
            id = ride.getObjectId();
        }
        ratingIntent.putExtra("idCorrida", id);
        // CLEAR_TOP with SINGLE_TOP reuses an existing RatingActivity above in the stack instead
        // of creating another.
        ratingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(ratingIntent);
        finish();
    }

    /**
     * Callback of restoreRace's local-datastore read. On a miss or an error it falls back to the
     * server through verifyCloudRaceStatus. On a hit the pinned copy drives the screen at once,
     * and verifyCloudRaceStatus then refreshes it from the server.
     */
    private void onRideRestored(ParseObject result, ParseException e) {
        if (e != null || result == null) {
            verifyCloudRaceStatus();
        } else {
            ride = (Ride2) result;
            loadRideInfo();
            loadDataView(false);
            getMobApplication().getSession().setRideStatus(ride.getRideStatusObject().getObjectId());
            // The second ride id is written only when the session has none or holds a different
            // one. An equal id causes no write.
            if (ride.getParseObject(Constants.KEY_SECOND_RIDE) != null
                    && (getMobApplication().getSession().getSecondRideId() == null
                        || !getMobApplication().getSession().getSecondRideId().equals(
                        ride.getParseObject(Constants.KEY_SECOND_RIDE).getObjectId())
                    )
            ) {
                getMobApplication().getSession().setSecondRideId(ride.getParseObject(Constants.KEY_SECOND_RIDE).getObjectId());
            }
            // The status just stored in the session is the one verified, so the session and the
            // dialogs agree.
            verifyRaceStatus(getMobApplication().getSession().getRideStatus(), ride.getSecondRideId());
            verifyCloudRaceStatus();
        }
    }

    /**
     * Positive button of the second cancellation dialog. It clears the private-ride flag, then
     * asks the presenter to finish the ride while the cancel loading view shows.
     */
    private void onCancelRideConfirmed(DialogInterface dialogInterface, int i) {
        getMobApplication().getSession().setPrivateRide(false);
        // A ride known only by its session id becomes a Parse pointer without data, so
        // presenter.finishRide has an object to act on.
        if (ride == null) {
            ride = (Ride2) ParseObject.createWithoutData(Constants.RIDE_CLASS_NAME,
                getMobApplication().getSession().getRideId());
        }
        if (ride != null) {
            super.showCancelLoading();
            presenter.finishRide(ride);
        }
    }

    private void onDismissSecondDialog(DialogInterface dialog, int which) {
        secondCancelDialog.dismiss();
    }

    /**
     * OK button of the canceled notice. In every case the ride view is reset, the session marks
     * the ride inactive, the event is logged and this screen finishes.
     */
    private void onCanceledRecreateRide(String newRideId, DialogInterface dialog, int which) {
        dialog.dismiss();
        super.resetRideView();
        getMobApplication().getSession().setRideActive(false);
        Analytics.ErrorLogger.logEvent("race_canceled_driver", new HashMap<>());
        // With a replacement ride id the session points at it as a newly created REQUESTED ride
        // and ConfirmActivity opens, while the foreground service keeps running. Without one the
        // service stops and the main screen opens.
        if (newRideId != null) {
            Log.d(logTag, "showAlertRaceCanceled: recreate new ride:" + newRideId);
            preferences.setRideId(newRideId);
            preferences.setNewRideCreated(true);
            preferences.setRideStatus(RideStatus.REQUESTED);
            startActivity(ConfirmActivity.createRideRequestIntent(this));
        } else {
            ForegroundService.Companion.stopService(this);
            startActivity(MainActivity.Companion.createIntent(this));
        }

        finish();
    }

    /**
     * OK button of the driver-canceled notice. It always goes home, with CLEAR_TOP and NEW_TASK so
     * the activities above the main screen are removed.
     */
    private void onCanceledGoHome(DialogInterface dialog, int which) {
        dialog.dismiss();
        super.resetRideView();
        getMobApplication().getSession().setRideActive(false);
        Analytics.ErrorLogger.logEvent("race_canceled_driver", new HashMap<>());
        ForegroundService.Companion.stopService(this);
        Intent mainIntent = new Intent(TrafficCorrida.this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
        finish();
    }

    /**
     * OK button of the waiting notice. When the session holds non-empty second race info, the code
     * dialog follows.
     */
    private void onNoticeDismissed(DialogInterface dialog, int which) {
        if (!isFinishing() && dialog != null) {
            dialog.dismiss();
            if (getMobApplication().getSession().hasSecondRaceInfo()
                    && !getMobApplication().getSession().getSecondRaceInfo().equals("")) {
                super.showCodeDialog(getMobApplication().getSession().getSecondRaceInfo(), category);
            }
        }
    }

    /**
     * Callback of verifyCloudRaceStatus when a ride object was already held. It stores the fresh
     * status and second ride id in the session and re-runs verifyRaceStatus. Errors are only
     * printed.
     */
    private void onRideRefreshed(ParseObject object, ParseException e) {
        if (e == null) {
            ride = (Ride2) object;
            getMobApplication().getSession().setRideStatus(
                    ride.getParseObject(Constants.KEY_STATUS).getObjectId()
            );
            // With && binding tighter than ||, this reads "session id set and different, or
            // session id null". That is the same test onRideRestored uses.
            if (ride.getParseObject(Constants.KEY_SECOND_RIDE) != null
                    && (getMobApplication().getSession().getSecondRideId() != null
                    && !getMobApplication().getSession().getSecondRideId().equals(
                    ride.getParseObject(Constants.KEY_SECOND_RIDE).getObjectId()) || getMobApplication().getSession().getSecondRideId() == null)
            ) {
                getMobApplication().getSession().setSecondRideId(
                        ride.getParseObject(Constants.KEY_SECOND_RIDE).getObjectId()
                );
            }
            verifyRaceStatus(
                    ride.getParseObject(Constants.KEY_STATUS).getObjectId(),
                    ride.getSecondRideId()
            );
        } else {
            e.printStackTrace();
        }
    }

    /**
     * Callback of verifyCloudRaceStatus when no ride object was held. Unlike onRideRefreshed it
     * also builds the driver model and draws the card before verifying. On error it does nothing.
     */
    private void onRideQueryFetched(ParseObject result, ParseException e) {
        if (e == null) {
            ride = (Ride2) result;
            loadRideInfo();
            getMobApplication().getSession().setRideStatus(
                    ride.getParseObject(Constants.KEY_STATUS).getObjectId()
            );
            loadDataView(false);
            if (ride.getParseObject(Constants.KEY_SECOND_RIDE) != null
                    && (getMobApplication().getSession().getSecondRideId() != null
                        && !getMobApplication().getSession().getSecondRideId().equals(
                        ride.getParseObject(Constants.KEY_SECOND_RIDE).getObjectId()) || getMobApplication().getSession().getSecondRideId() == null)
            ){
                getMobApplication().getSession().setSecondRideId(
                        ride.getParseObject(Constants.KEY_SECOND_RIDE).getObjectId()
                );
            }
            verifyRaceStatus(ride.getParseObject(Constants.KEY_STATUS).getObjectId(), ride.getSecondRideId());
        }
    }

    /**
     * Callback of the "getDriverStatus" cloud function. It runs only when the reply has a "status"
     * map with an "id". A non-empty id other than activeDriverStatusId clears the second race
     * destination and drops both retry references, so later network events schedule no further
     * polls.
     */
    private void onDriverStatusFetched(HashMap map, ParseException e) {
        if (e == null && map.containsKey("status")) {
            Log.d(logTag, "verifyDriverStatus: " + map);
            HashMap status = (HashMap<String, String>) map.get("status");
            if (status.containsKey("id")) {
                String currentId = String.valueOf(status.get("id"));
                if (!currentId.isEmpty() && !currentId.equals(activeDriverStatusId)) {
                    super.clearSecondRaceDestination();
                    retryRunnable = null;
                    retryHandler = null;
                }
            }
        }
    }

    /**
     * Builds a Driver from the fields filled by onDriverFetched, so before that callback runs the
     * chat gets null name, phone and photo.
     */
    private void openChat(boolean withDialog) {
        Log.d(logTag, "openChat: ");
        // Chat opens for the ride in progress (the chat is keyed by the current ride id).
        if (getMobApplication().getSession().getCurrentRideId() != null && !isChatOpening) {
            isChatOpening = true;
            Driver driver = new Driver();
            driver.setPhone(driverPhone);
            driver.setName(driverFirstName);
            driver.setPhotoUrl(driverPhotoUrl);
            driver.setDeviceInfo(deviceInfo);

            // true comes from the new-message broadcast and shows the chat over the ride. false
            // comes from a bottom card tap and starts ChatActivity.
            if (withDialog) {
                super.showDriverChatDialog(driver);
            } else {
                startActivity(ChatActivity.Companion.createIntent(this, driver));
            }
            isChatOpening = false;
        }
    }

    /**
     * Collects the fetched driver fields into a Driver and opens DriverDetailsActivity. The rating
     * is parsed back from the text kept by onDriverFetched.
     */
    private void openDriverDetails() {
        Log.d(logTag, "openDriverDetails: ");
        Driver driver = new Driver();
        driver.setPhone(driverPhone);
        driver.setName(driverFirstName);
        driver.setPhotoUrl(driverPhotoUrl);

        if (driverRating != null) {
            driver.setAvaliation(Double.valueOf(driverRating));
        }
        driver.setRides(finishedRides);
        driver.setServiceTimeInMonths(driverMonthsActive);
        // Only the three recognised document types are kept, and a later entry of the same type
        // overwrites an earlier one. For example, a driversLicense entry and an entry of another
        // type give a map holding only driversLicense. An entry missing "type" or "situation"
        // fails requireNonNull and is skipped.
        HashMap<String, String> shortDocs = new HashMap<>();
        if (documents != null) {
            for (HashMap<String, String> item : documents) {
                try {
                    String type = Objects.requireNonNull(item.get("type"));
                    String situation = Objects.requireNonNull(item.get("situation"));
                    switch (type) {
                        case "criminalRecord":
                        case "driversLicense":
                        case "vehicleDocument": {
                            shortDocs.put(type, situation);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        driver.setDriverDocs(shortDocs);
        startActivity(DriverDetailsActivity.Companion.createIntent(this, driver));
    }

    /**
     * Second step of cancellation. It is built again on each call and shown only while the screen
     * is alive.
     */
    private void showSecondCancellationDialog() {
        Log.d(logTag, "secondCancellationDialog: ");
        if (!isFinishing() && !isDestroyed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.canceledRaceTitle));
            // The fee message appears only when the price is visible. Otherwise the dialog has a
            // title and buttons but no message.
            if (getMobApplication().getSession().getDriver().isPriceVisible()) {
                String currencySymbol = preferences.getRegion().getCurrencySymbol();
                // Two decimals in the default locale, so symbol S and price 12.5 give "S 12.50".
                // Locales with a decimal comma give "S 12,50".
                String price = currencySymbol + " " + String.format("%.2f", getMobApplication().getSession().getDriver().getPrice());
                // A zero extra fee uses the default message. Any other fee is appended as its
                // plain string form, for example 5.0 as "5.0".
                if (getMobApplication().getSession().getDriver().getExtraFee() == 0) {
                    builder.setMessage(getString(R.string.canceledRaceContentDefault, price));
                } else {
                    builder.setMessage(getString(R.string.canceledRaceContent, price, getMobApplication().getSession().getDriver().getExtraFee() + ""));
                }
            }
            builder.setPositiveButton(getString(R.string.closeRace), (dialogInterface, i) -> onCancelRideConfirmed(dialogInterface, i));
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> onDismissSecondDialog(dialog, which));
            this.secondCancelDialog = builder.create();
            this.secondCancelDialog.show();
        }
    }

    /**
     * Draws the driver card and is called from onDriverFetched and loadDataView. The name is cut
     * to its first word again, because loadDataView can pass a name restored from saved state.
     */
    private void updateDriverViews(String name, String carDescription, String imgUrl, String rating, String plate) {
        String[] nameParts;
        String nome = name;
        if (nome != null) {
            nameParts = nome.split(" ");
            if (nameParts.length > 0) {
                nome = nameParts[0];
            }
        }
        this.driverNameView.setText(nome);
        driverCardLayout.setOnClickListener(driverCardClickListener);

        this.carModelView.setText(carDescription);

        if (plate != null) {
            this.plateView.setText(plate);
            this.plateView.setVisibility(View.VISIBLE);
        }

        // The chat manager gets its own Driver built from this data, separate from the one
        // openChat builds.
        Driver driver = new Driver();
        driver.setPhotoUrl(imgUrl);
        driver.setName(nome);
        driver.setPhone(driverPhone);
        ChatManager.INSTANCE.setDriver(driver);

        if (rating != null) {
            // A rating longer than one character is reformatted to two decimals, so "4.8667"
            // becomes "4.87" and "5" stays "5". Formatting uses the default locale, so the decimal
            // separator may be a comma.
            if (rating.length() > 1) {
                rating = String.format("%.2f", Double.parseDouble(rating));
            }
            this.ratingView.setText(rating);
        }

        // The marker icon and car image are set only once the map, the driver marker and the color
        // name all exist. Otherwise a later call tries again.
        if (markerIconName != null && driverMarker != null && map != null) {
            BitmapDescriptor icon = getMarkerIcon();
            if (icon != null) {
                driverMarker.setIcon(icon);
            }
            if (category!= null) {
                Drawable carImage = super.getCategoryDrawable(markerIconName, category);
                if (carImage != null) {
                    this.carImage.setImageDrawable(carImage);
                }
            }
        }

        // Glide is not started for a screen that is finishing or destroyed. Without a photo URL
        // the bundled placeholder is drawn, circle-cropped.
        if (!isFinishing() && !isDestroyed()) {
            if (imgUrl != null) {
                super.loadDriverPhoto(imgUrl);
            } else {
                Glide.with(this)
                        .load(R.drawable.user1)
                        .circleCrop()
                        .into(driverPhotoView);
            }
        }
        // The driver info dialog appears on each call made before boarding, unless the ride is
        // already waiting.
        if (!isRaceStarted && !getMobApplication().getSession().getRideStatus().equals(RideStatus.WAITING)) {
            showDriverInfoDialog(driverFirstName, driverPhotoUrl, this.plate, this.carDescription);
        }
    }

    /** The ride's confirmation code, shown once until boarding, for the passenger to tell the driver. */
    private void showPinCode() {
        // Called only from verifyRaceStatus after its null check, so ride is set here.
        String pin = ride.getString("pinCode");
        if (pin == null || pinCodeDialog != null || isFinishing()) return;
        PinCodeConfirmBinding card = PinCodeConfirmBinding.inflate(getLayoutInflater());
        card.pinCodeText.setText(pin);
        pinCodeDialog = new AlertDialog.Builder(this).setView(card.getRoot()).setCancelable(false).show();
        // Dismissing leaves pinCodeDialog non-null, and that is what keeps the pin from being
        // shown again.
        card.buttonConfirm.setOnClickListener(v -> pinCodeDialog.dismiss());
    }

    /**
     * Shows the waiting notice, which is built once and reused on later calls. It then redraws the
     * route state.
     */
    private void showWaitingDialog() {
        super.hideSecondRaceButton();
        if (raceEndedDialog == null) {
            raceEndedDialog = new AlertDialog.Builder(this).create();
            raceEndedDialog.setCancelable(false);
            raceEndedDialog.setTitle(getResources().getString(R.string.raceEnded));

            // With no category known, the text falls back to index 4 of the plain string array,
            // the same index the other status texts use.
            String driverMessage = this.category != null ? this.category.getText(R.array.rideStatusText)
                : getResources().getStringArray(R.array.rideStatusText)[4];

            raceEndedDialog.setMessage(driverMessage);

            raceEndedDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                    (dialog, which) -> onNoticeDismissed(dialog, which));
        }
        // refreshPresenter runs only when the notice actually becomes visible, so a repeat call
        // while it is showing does not refresh twice.
        if (!isFinishing() && !isDestroyed() && !raceEndedDialog.isShowing()) {
            raceEndedDialog.show();
            super.refreshPresenter();
        }
        // Runs even when the notice is not shown, so the marker and camera update on every waiting
        // signal.
        updateRouteMarker();
    }

    /**
     * Picks the ride id in this order: intent extra, loaded ride, session. An id from either of
     * the first two is written back to the session. It then starts the foreground service and has
     * the presenter load that ride.
     */
    private void resolveRideId() {
        String rideId = getIntent().getStringExtra("idCorrida");
        if (rideId == null && ride != null) {
            rideId = ride.getObjectId();
        }
        if (rideId == null) {
            rideId = getMobApplication().getSession().getRideId();
        } else {
            getMobApplication().getSession().setRideId(rideId);
        }
        // This runs on every non-terminal verification, so the service start and presenter load
        // repeat with each status update.
        super.startForegroundService();
        presenter.loadRide(rideId);
    }

    /**
     * Leaves for PixActivity. It logs the same "race_ended" event as the rating path, stops the
     * foreground service and finishes this screen.
     */
    private void openPixPayment(String rideId, Double ridePrice) {
        Log.d(logTag, "startPixActivity");
        Analytics.ErrorLogger.logEvent("race_ended", new HashMap<>());
        ForegroundService.Companion.stopService(this);
        Intent pixIntent = new Intent(this, PixActivity.class);
        // With no id given, the loaded ride's id wins over the session id.
        if (rideId == null) {
            rideId = getMobApplication().getSession().getRideId();
            if (ride != null) {
                rideId = ride.getObjectId();
            }
        }
        pixIntent.putExtra("rideId", rideId);
        pixIntent.putExtra("ridePrice", ridePrice);
        // Only CLEAR_TOP is set here, unlike the rating path, which adds SINGLE_TOP.
        pixIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(pixIntent);
        finish();
    }

    /**
     * Sets the route status text, removes both route lines and moves the driver marker to the end
     * of the route, then fits the camera.
     */
    private void updateRouteMarker() {
        String tripText = category != null ? category.getText(R.array.routeText)
            : getResources().getStringArray(R.array.routeText)[4];

        statusText.setText(tripText);

        if (!getMobApplication().getSession().getDriver().isChatEnabled()) {
            extraInfoView.setVisibility(View.GONE);
        }
        // The lines are removed even when the early return below leaves the marker unplaced.
        if (greyRoutePolyline != null) {
            greyRoutePolyline.remove();
        }
        if (routePolyline != null) {
            routePolyline.remove();
        }

        if (driverMarker == null) {
            return;
        }

        // The route's last point wins. Without route points, the marker goes 50 m due north of the
        // passenger marker, since heading 0 degrees points north in SphericalUtil.computeOffset.
        if (routePoints != null && routePoints.size() > 0) {
            LatLng destination = routePoints.get(routePoints.size() - 1);
            driverMarker.setPosition(destination);
        } else if (userMarker != null) {
            LatLng coord = SphericalUtil.computeOffset(
                    userMarker.getPosition(),
                    50.0, 0.0
            );
            driverMarker.setPosition(coord);
        }

        fitCameraToMarkers();
    }

    /**
     * Same category-or-index-4 fallback as the other status texts. It is called when a driver
     * model first becomes known.
     */
    private void showPreparingStatus() {
        String message = category != null ? category.getText(R.array.driverText)
                : getResources().getStringArray(R.array.driverText)[4];
        statusText.setText(message);
    }

    /**
     * Refreshes from the server. A held ride is refetched in place and goes to onRideRefreshed.
     * Otherwise the session's ride id is queried and the result goes to onRideQueryFetched.
     */
    private void verifyCloudRaceStatus() {
        Log.d(logTag, "verifyCloudRaceStatus ride:" + (ride != null));
        if (ride != null) {
            ride.fetchInBackground((o, e) -> onRideRefreshed(o, e));
        } else {
            String rideId = getMobApplication().getSession().getRideId();
            ParseQuery<Ride2> query = ParseQuery.getQuery(Constants.RIDE_CLASS_NAME);
            // Driver data is included only while no driver model exists, so loadRideInfo can build
            // it from the query result.
            if (driver == null) {
                query.include(Constants.KEY_DRIVER_DATA);
            }
            query.getInBackground(rideId,
                (o, e) -> onRideQueryFetched(o, e));
        }

    }

    /**
     * Run only by retryRunnable. Nothing here posts it again, so the next poll waits for another
     * onAvailable.
     */
    private void pollDriverStatus() {
        HashMap<String, String> params = new HashMap<>();
        params.put("driverId", driverId);
        try {
            // Any synchronous failure in starting the call is printed, and no poll happens this
            // round.
            ParseCloud.callFunctionInBackground("getDriverStatus", params,
                (HashMap map, ParseException e) -> onDriverStatusFetched(map, e));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Central status dispatcher. Broadcast, restore and fetch paths all lead here. Nothing happens
     * before a ride is loaded.
     */
    private void verifyRaceStatus(String newRideStatus, String newRideId) {
        Log.d(logTag, "verifyRaceStatus: status:" + newRideStatus);

        if (ride == null) {
            return;
        }

        // The second race alert shows only for ARRIVED with "segunda_corrida" present and true.
        // Every other case hides the button.
        if (newRideStatus.equalsIgnoreCase(RideStatus.ARRIVED)
                && ride.containsKey("segunda_corrida")
                && ride.getBoolean("segunda_corrida")
        ) {
            super.showSecondRaceAlert();
        } else {
            super.hideSecondRaceButton();
        }

        // Finished and cancelled rides skip resolveRideId, so neither the foreground service start
        // nor presenter.loadRide runs for them.
        if (newRideStatus.equalsIgnoreCase(RideStatus.FINISHED)
                || newRideStatus.equalsIgnoreCase(RideStatus.CANCELLED)) {
        } else {
            resolveRideId();
        }

        // Exactly one branch below runs. Finished goes to rating, started switches to the on-board
        // view, cancelled shows the notice, and any other status keeps the pickup state.
        if (newRideStatus.equalsIgnoreCase(RideStatus.FINISHED)) {
            Log.d(logTag, "verifyRaceStatus startRatingActivity:");
            openRatingScreen();
        } else if (newRideStatus.equalsIgnoreCase(RideStatus.STARTED)) {
            // Dismissed without clearing the field, so showPinCode will not bring the pin back
            // once the passenger is aboard.
            if (pinCodeDialog != null) pinCodeDialog.dismiss();
            onPassengerBoarded();
            // When the session holds non-empty second race info, boarding also shows the
            // confirmation dialog.
            if (getMobApplication().getSession().hasSecondRaceInfo()
                    && !getMobApplication().getSession().getSecondRaceInfo().equals("")) {
                showConfirmationDialog();
            }
        } else if (newRideStatus.equalsIgnoreCase(RideStatus.CANCELLED)) {
            ForegroundService.Companion.stopService(this);
            showRaceCanceledDialog(newRideId);
        } else {
            // ARRIVED enqueues ArrivalWorker each time it is verified, not only on the first
            // arrival.
            if (newRideStatus.equalsIgnoreCase(RideStatus.ARRIVED)) {
                ArrivalWorker.Companion.enqueue(WorkManager.getInstance(this));
            }

            if (newRideStatus.equalsIgnoreCase(RideStatus.WAITING)) {
                showWaitingDialog();
            }
            // The pin shows for every pickup-phase status, WAITING included.
            showPinCode();

            ChatManager.INSTANCE.updateChatState(getMobApplication().getSession(),
                getMobApplication().getSession().getDriver().isChatEnabled());
            isRaceStarted = false;
        }
    }

    /**
     * These two are shared with the network callback. startDriverLocationUpdates creates them, and
     * onDriverStatusFetched and onDestroy clear or cancel them.
     */
    private Handler retryHandler = null;
    private Runnable retryRunnable;
    /**
     * The callback object is created with the screen, whatever the API level. It is registered
     * only by startDriverLocationUpdates and unregistered in onDestroy.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            Log.d(logTag, "onAvailable: ");
            // retryRunnable becomes null once the driver leaves the active status, and from then
            // on network events schedule nothing.
            // Both are read once, since the main thread may clear them meanwhile.
            Handler handler = retryHandler;
            Runnable runnable = retryRunnable;
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
                // Removing first keeps at most one poll pending. Two network events 3 s apart give
                // a single poll 10 s after the second one.
                handler.postDelayed(runnable, 10000);
            }
        }
    };

    /**
     * Creates a fresh handler on the main looper and the runnable that polls. It then asks for a
     * network with internet capability, over Wi-Fi or cellular, with networkCallback as the
     * listener.
     */
    private void startDriverLocationUpdates() {
        retryHandler = new Handler(Looper.getMainLooper());
        retryRunnable = () -> pollDriverStatus();
        NetworkRequest networkRequest = new NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build();

        ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
        connectivityManager.requestNetwork(networkRequest, networkCallback);
    }

    /**
     * formatPhoneNumber returning null, for example before onDriverFetched has set the phone,
     * shows the not-found dialog instead of dialing.
     */
    private void callDriver() {
        String phone = formatPhoneNumber(this.driverPhone);
        if (phone == null) {
            showDriverNotFoundDialog();
        } else {
            AppUtils.callNumber(this, phone, permissionRequestCode);
        }
    }

    /**
     * First step of cancellation. The null check on confirmCancelDialog keeps a single copy on
     * screen, and "yes" leads to showSecondCancellationDialog.
     */
    private void showConfirmCancellationDialog() {
        Log.d(logTag, "confirmCancellationDialog: ");
        if (!isFinishing() && !isDestroyed() && confirmCancelDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.confirmCancelRace));

            // Same category-or-index-4 fallback as the other texts.
            String confirmMessage = this.category != null ? this.category.getText(R.array.confirmCancelText)
                : getResources().getStringArray(R.array.confirmCancelText)[4];
            builder.setMessage(confirmMessage);

            builder.setPositiveButton(getString(R.string.yes), (dialog, id) -> onConfirmCancelClicked(dialog, id));
            builder.setNegativeButton(getString(R.string.no), (dialog, id) -> onConfirmCancelDismissed(dialog, id));
            confirmCancelDialog = builder.create();
            confirmCancelDialog.show();
        }
    }

    /**
     * Switches the screen to the on-board state: hides the pickup UI, routes and markers
     * and stops the boarding countdown.
     */
    private void onPassengerBoarded() {
        super.hideSecondRaceButton();
        presenter.onBoarded();
        Analytics.ErrorLogger.logEvent("passanger_boarded", new HashMap<>());
        // Clears every notification this app has posted, pickup notifications included.
        notificationManager.cancelAll();
        isRaceStarted = true;
        bottomSheetLayout.setVisibility(View.GONE);
        if(this.userMarker != null){
            this.userMarker.remove();
        }

        if (!getMobApplication().getSession().getDriver().isChatEnabled() && extraInfoView != null) {
            extraInfoView.setVisibility(View.GONE);
        }

        if (statusText != null) {
            String waitingMessage = category != null ? category.getText(R.array.tripText)
                : getResources().getStringArray(R.array.tripText)[4];
            statusText.setText(waitingMessage);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(statusText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }

        // An unknown driver counts as offline. The bottom card is hidden unless the driver is
        // online, and only an online driver gets a chat state update.
        boolean isOnline = driver != null && driver.isOnline();
        if (bottomCard != null && !isOnline) {
            bottomCard.setVisibility(View.GONE);
        }
        if (isOnline) {
            ChatManager.INSTANCE.updateChatState(getMobApplication().getSession(),
                getMobApplication().getSession().getDriver().isChatEnabled());
        }

        if (greyRoutePolyline != null) {
            greyRoutePolyline.remove();
        }

        if (routePolyline != null) {
            routePolyline.remove();
        }

        if (driverMarker != null && driverMarker.isInfoWindowShown())
            driverMarker.hideInfoWindow();

        // The predictions layout is looked up at call time and may be absent from this layout,
        // hence the null check.
        final LinearLayout layout = findViewById(R.id.textPredictionsLayout);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }

        // No countdown exists unless the WAITING status started one.
        if (boardingCountdown != null) {
            boardingCountdown.cancel();
        }

    }

    /**
     * Shown when the driver's phone number cannot be formatted. Its OK button only clears the
     * reference.
     */
    private void showDriverNotFoundDialog() {
        if (!isFinishing() && !isDestroyed() && confirmCancelDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setCancelable(false);
            builder.setTitle(R.string.home_driver_not_fount_title);
            builder.setMessage(R.string.home_driver_not_fount_message);
            builder.setPositiveButton("Ok", (dialog, id) -> onDriverNotFoundDismissed(dialog, id));

            driverNotFoundDialog = builder.create();
            driverNotFoundDialog.show();
        }

    }

    /**
     * Must run after setContentView and before anything touches these views. The info card opens
     * the security resources dialog, and the bottom card opens the chat.
     */
    private void bindViews() {
        driverNameView = findViewById(R.id.driverNameText);
        driverCardLayout = findViewById(R.id.driverCardLayout);
        driverDetailsCard = findViewById(R.id.driverDetailsCard);
        carModelView = findViewById(R.id.carModelText);
        plateView = findViewById(R.id.car_plate_text);
        driverPhotoView = findViewById(R.id.driverPhoto);
        ratingView = findViewById(R.id.driverRatingText);
        paymentMethodView = findViewById(R.id.paymentMethodText);
        carImage = findViewById(R.id.carImage);
        slidingPanel = findViewById(R.id.slidingLayout);
        statusText = findViewById(R.id.tripStatusText);
        bottomSheetLayout = findViewById(R.id.bottomSheetLayout);
        extraInfoView = findViewById(R.id.extraInfo);
        helpCard = findViewById(R.id.helpCard);
        CardView infoCard = findViewById(R.id.card_info);
        infoCard.setOnClickListener(this::onHeaderCardClicked);
        bottomCard = findViewById(R.id.bottomCard);
        bottomCard.setOnClickListener(bottomCardClickListener);
    }

    /**
     * Calls "getDriver" with the current driverId under the key "driverID". The result goes to
     * onDriverFetched.
     */
    private void fetchDriverDetails() {
        Log.d(logTag,"getDriver:");
        driverParams = new HashMap<String, String>();
        driverParams.put("driverID", driverId);
        ParseCloud.callFunctionInBackground(
            "getDriver",
            driverParams,
            (ParseObject object, ParseException e) -> onDriverFetched(object, e));
    }

    /**
     * Restore entry point. SINGLE_TOP reuses a top instance, and EXTRA_RESTORE sends onCreate down
     * the restore branch.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, TrafficCorrida.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Constants.EXTRA_RESTORE, true);
        return intent;
    }

    /**
     * Like createIntent, plus EXTRA_NEW_RIDE. onCreate then shows the canceled notice right away,
     * carrying the new ride id when one is given.
     */
    public static Intent createNewRideIntent(Context context, String newRideId) {
        Intent intent = new Intent(context, TrafficCorrida.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Constants.EXTRA_RESTORE, true);
        intent.putExtra(Constants.EXTRA_NEW_RIDE, true);
        if (newRideId != null)
            intent.putExtra(AppNotificationManager.newRideIdArgKey, newRideId);
        return intent;
    }

    /**
     * Restore entry point that uses CLEAR_TOP instead of SINGLE_TOP, so activities above an
     * existing instance are removed.
     */
    public static Intent createHomeIntent(Context context) {
        Intent intent = new Intent(context, TrafficCorrida.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Constants.EXTRA_RESTORE, true);
        return intent;
    }

    /**
     * Entry point for a known ride id. onCreate queries it from the server and takes the
     * "idCorrida" branch before any restore checks.
     */
    public static Intent createRaceIntent(Context context, String existingRideId) {
        Intent intent = new Intent(context, TrafficCorrida.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("idCorrida", existingRideId);
        // "finishRace" is read only in onCreate's restore branch. This intent has no
        // EXTRA_RESTORE, so the value set here does not reach that check.
        intent.putExtra("finishRace", false);
        return intent;
    }

    /**
     * Counts calendar-month boundaries and ignores days. A date on the 31st of one month gives 1
     * on the 1st of the next. A date in March two years back, read in January, gives
     * (Y*12+0)-((Y-2)*12+2) = 22. Zero-based months cancel out in the subtraction.
     */
    private int monthsSince(Date date) {
        Calendar itemMonth = Calendar.getInstance();
        itemMonth.setTime(date);
        Calendar now = Calendar.getInstance();
        return (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH))
                - (itemMonth.get(Calendar.YEAR) * 12 + itemMonth.get(Calendar.MONTH));
    }

    /**
     * Maps a stored color name to its localized label by enum ordinal. car_color_labels must
     * therefore list its entries in CarColor's order and hold one entry for every ordinal.
     */
    private String translateCarColor(String color) {
        if (color == null || color.isEmpty()) {
            return getString(R.string.notIdentified);
        }
        String[] localizedColors = getResources().getStringArray(R.array.car_color_labels);
        // valueOf matches enum constant names exactly and is case-sensitive. Any stored color that
        // is not a CarColor constant name is shown as not identified, like the default branch.
        CarColor carColor;
        try {
            carColor = CarColor.valueOf(color);
        } catch (IllegalArgumentException e) {
            return getString(R.string.notIdentified);
        }
        // Each case returns localizedColors[carColor.ordinal()]. A constant not listed falls to
        // the not-identified text.
        switch(carColor) {
            case Dourado:
                return localizedColors[CarColor.Dourado.ordinal()];
            case Bege:
                return localizedColors[CarColor.Bege.ordinal()];
            case Preto:
                return localizedColors[CarColor.Preto.ordinal()];
            case Laranja:
                return localizedColors[CarColor.Laranja.ordinal()];
            case Azul:
                return localizedColors[CarColor.Azul.ordinal()];
            case Rosa:
                return localizedColors[CarColor.Rosa.ordinal()];
            case Marrom:
                return localizedColors[CarColor.Marrom.ordinal()];
            case Verde:
                return localizedColors[CarColor.Verde.ordinal()];
            case Prata:
                return localizedColors[CarColor.Prata.ordinal()];
            case Cinza:
                return localizedColors[CarColor.Cinza.ordinal()];
            case Branco:
                return localizedColors[CarColor.Branco.ordinal()];
            case Roxo:
                return localizedColors[CarColor.Roxo.ordinal()];
            case Vermelho:
                return localizedColors[CarColor.Vermelho.ordinal()];
            case Amarelo:
                return localizedColors[CarColor.Amarelo.ordinal()];
            default:
                return getString(R.string.notIdentified);
        }
    }

    /**
     * Builds the driver model and category from the ride's included driver data only once, the
     * first time any loaded ride carries it. The model is cached in the session so a later
     * onCreate starts with it. Callers must set ride first.
     */
    private void loadRideInfo() {
        if (driver == null && ride.has(Constants.KEY_DRIVER_DATA)) {
            driver = AppUtils.createDriverModel(ride.getParseObject(Constants.KEY_DRIVER_DATA));
            getMobApplication().getSession().setCachedDriver(driver);
            this.category = AppUtils.buildCategory(getBaseContext(), driver);
            showPreparingStatus();
        }
    }

    /**
     * "Yes" closes and forgets the first dialog before the second one opens, so at most one of the
     * two is showing.
     */
    private void onConfirmCancelClicked(DialogInterface dialog, int id) {
        if (this.confirmCancelDialog != null) {
            this.confirmCancelDialog.dismiss();
            this.confirmCancelDialog = null;
        }
        showSecondCancellationDialog();
    }

    /**
     * "No" only closes the dialog, and the ride goes on.
     */
    private void onConfirmCancelDismissed(DialogInterface dialog, int id) {
        if (this.confirmCancelDialog != null) {
            this.confirmCancelDialog.dismiss();
            this.confirmCancelDialog = null;
        }
    }

    /**
     * Draws the card, payment method and call card from whatever is held. Without driver data it
     * either warns once about the missing network or works toward fetching the ride and driver.
     * hasRetried marks a second pass that must not start another query or driver fetch.
     */
    public void loadDataView(boolean hasRetried) {
        Log.d(logTag,"loadDataSetView:");
        // Driver name and car text are enough to draw the card, for example after
        // onRestoreInstanceState or a finished onDriverFetched.
        if (driverFirstName != null && carDescription != null) {
            updateDriverViews(driverFirstName, carDescription, driverPhotoUrl, driverRating, plate);
            if (!getMobApplication().getSession().getDriver().isPrivateRide()
                && driverPhone != null) {
                driverDetailsCard.setVisibility(View.VISIBLE);
            }
        } else if (!AppUtils.isNetworkAvailable(this) && !hasRetried) {
            AppUtils.showSnackbar(this,
                getString(R.string.error_server_connection),
                getResources().getColor(R.color.colorPrimaryDark),
                getResources().getColor(R.color.red)
            );
            // Offline and not yet retried, the snackbar shows once and the method re-enters with
            // the retry flag. The second pass falls through to the ride branch, where the flag
            // blocks new requests.
            loadDataView(true);
        } else if (ride != null) {
            // A ride fetched without its driver pointer is re-queried from the server by the
            // session ride id. The callback calls loadDataView again as a retry, and a retry
            // queries and fetches nothing more.
            if (!ride.has(Constants.KEY_DRIVER)) {
                if (hasRetried) return;
                ParseQuery<Ride2> query = ParseQuery.getQuery(Constants.RIDE_CLASS_NAME);
                if (driver == null) query.include(Constants.KEY_DRIVER_DATA);
                query.getInBackground(getMobApplication().getSession().getRideId(),
                    (object, e) -> onRideFetchedWithDriver(object, e));
                return;
            } else {
                // driverId is taken from the pointer each time, but the driver is fetched only on
                // the first pass. A failing getDriver calls loadDataView(true) and so cannot loop.
                driverId = ride.getParseObject(Constants.KEY_DRIVER)
                    .getObjectId();
                if (!hasRetried) fetchDriverDetails();
                // The label comes from the payment pointer's id through
                // PaymentMethods.paymentMethodName, which yields a string resource, wrapped in the
                // format string.
                if (ride.getParseObject(Constants.KEY_PAYMENT) != null) {
                    paymentMethod = getString(
                        R.string.homepage_main_sence_payment_method_format,
                        getString(
                            PaymentMethods.INSTANCE.paymentMethodName(
                                ride.getParseObject(Constants.KEY_PAYMENT).getObjectId())));
                }
            }
        }
        // An empty or missing payment text leaves the view in its layout state.
        if (paymentMethod != null && !paymentMethod.isEmpty()) {
            this.paymentMethodView.setText(paymentMethod);
            this.paymentMethodView.setVisibility(View.VISIBLE);
        }

        // Runs after every branch except the early return.
        if (!getMobApplication().getSession().getDriver().isPrivateRide() && driverPhone != null) {
            driverDetailsCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the ride from the local datastore, where onDestroy and onSaveInstanceState pin it, and
     * hands the result to onRideRestored.
     */
    public void restoreRace(final String rideId) {
        Log.d(logTag, "restoreRace rideId:" + rideId);
        ParseQuery<Ride2> raceQuery = ParseQuery.getQuery(Constants.RIDE_CLASS_NAME);
        raceQuery.fromLocalDatastore();
        if (driver == null) {
            raceQuery.include(Constants.KEY_DRIVER_DATA);
        }
        raceQuery.getInBackground(rideId, (result, e) -> onRideRestored(result, e));
    }

    /**
     * Stops nothing by itself. The OK button's onCanceledRecreateRide decides between a new
     * request and the main screen. The fallback text here uses index 3 of the array, not 4. A new
     * dialog is built on every call.
     */
    public void showRaceCanceledDialog(String newRideId) {
        Log.d(logTag, "showAlertRaceCanceled:");
        super.hideSecondRaceButton();
        AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.raceCanceled));
        String canceledMessage = category != null ? category.getText(R.array.canceledRaceText)
            : getResources().getStringArray(R.array.canceledRaceText)[3];
        builder.setMessage(canceledMessage);
        builder.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                (dialog, which) -> onCanceledRecreateRide(newRideId, dialog, which));
        // The dialog is built even when the screen is finishing, but it is shown only while the
        // screen is not finishing.
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Driver-side cancellation. Its OK button always leads to the main screen through
     * onCanceledGoHome.
     */
    public void showDriverCanceledDialog() {
        super.hideSecondRaceButton();
        AlertDialog builder = new AlertDialog.Builder(TrafficCorrida.this).create();
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.raceCanceled));
        builder.setMessage(getString(R.string.raceCanceledByDriver));
        builder.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                (dialog, which) -> onCanceledGoHome(dialog, which));
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Order matters here. Session flags and notifications are handled first, then the layout,
     * receiver, views, preferences and presenter, and only then the ride loading that their
     * callbacks rely on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "onCreate:");
        super.onCreate(savedInstanceState);
        // Marks the ride active and clears the newly-created flag set by onCanceledRecreateRide,
        // since the ride now has its own screen.
        getMobApplication().getSession().setNewRideCreated(false);
        getMobApplication().getSession().setRideActive(true);
        notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        isActivityVisible = true;
        // Recorded before any callback can fire, so other code that reads instance finds this
        // screen during loading.
        instance = this;
        setContentView(R.layout.activity_traffic_corrida);
        final IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(Constants.ACTION_NEW_RIDE);
        actionFilter.addAction(Constants.ACTION_DRIVER_CANCELED);
        actionFilter.addAction(Constants.ACTION_RIDE_STARTED);
        actionFilter.addAction(Constants.ACTION_RIDE_FINISHED);
        actionFilter.addAction(Constants.ACTION_PIX_PAYMENT);
        actionFilter.addAction(Constants.ACTION_WAITING);
        actionFilter.addAction(ForegroundService.ACTION_DRIVER_LOCATION_UPDATE);
        actionFilter.addAction(ForegroundService.ACTION_CONNECTION_CHANGED);
        actionFilter.addAction(NEW_MESSAGE_ACTION);
        actionFilter.addAction(ForegroundService.STATUS_CANCELLED);
        // Registered before the ride is loaded, so a status broadcast sent during loading is not
        // lost.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, actionFilter);

        bindViews();

        this.preferences = getMobApplication().getSession();

        // The presenter gets the same session and the app's Room database. initViews needs it, so
        // it is created first.
        this.presenter = new RideInProgressPresenter(this, preferences, AppRoomDatabase.Companion.getDatabase(this));
        super.initViews();

        // A driver cached by an earlier screen gives the category texts right away. Otherwise they
        // arrive with loadRideInfo.
        driver = getMobApplication().getSession().getCachedDriver();
        if (driver != null) {
            this.category = AppUtils.buildCategory(getBaseContext(), driver);
            showPreparingStatus();
        }

        // Session flags decide the initial visibility of the bottom sheet, extra info and call
        // card before any data arrives.
        if (getMobApplication().getSession().getDriver().isBottomSheetHidden()) {
            bottomSheetLayout.setVisibility(View.GONE);
        } else {
            bottomSheetLayout.setVisibility(View.VISIBLE);
        }
        if (getMobApplication().getSession().getDriver().isHideExtraInfo()) {
            extraInfoView.setVisibility(View.GONE);
        }
        if (getMobApplication().getSession().getDriver().isPrivateRide()) {
            driverDetailsCard.setVisibility(View.GONE);
        }

        // Non-empty second race info is shown at once in its chip.
        if (getMobApplication().getSession().hasSecondRaceInfo()
                && !getMobApplication().getSession().getSecondRaceInfo().equals("")) {
            Chip infoChip = findViewById(R.id.secondRaceInfoChip);
            infoChip.setVisibility(View.VISIBLE);
            infoChip.setText(getMobApplication().getSession().getSecondRaceInfo());
        }

        driverDetailsCard.setOnClickListener(driverDetailsClickListener);
        helpCard.setOnClickListener(helpClickListener);

        // The map loads asynchronously with this screen as the callback, so map-dependent drawing
        // in updateDriverViews waits until map is set.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.new_map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        MapsInitializer.initialize(getApplicationContext());
        Log.d(logTag, "onCreate has RideId :" + this.getIntent().hasExtra("idCorrida"));

        // Only a fresh start loads here. A recreated screen reloads through onRestoreInstanceState
        // instead.
        if (savedInstanceState == null) {
            String loadingText = getResources().getString(R.string.loadingDriverData);
            String statusText = category != null ? category.getText(R.array.loadingDriverText)
                : getResources().getStringArray(R.array.loadingDriverText)[4];
            // The loading dialog stays until onDriverFetched dismisses it, or until onPause drops
            // it.
            loadingDialog = ProgressDialog.show(this, loadingText, statusText, true);
            String action = getIntent().getAction();
            // A PixActivity launch goes straight on and returns early. The bottom sheet listener
            // below is then never set, since this screen finishes at once.
            if (action != null && action.equals(Constants.ACTION_PIX_PAYMENT)) {
                Log.d(logTag, "ACTION BROADCAST_PIX_PAYMENT");
                double value = getIntent().getDoubleExtra("total", -1);
                String rideId = getIntent().getStringExtra("rideId");
                openPixPayment(rideId, value);
                return;
            }
            // An explicit ride id means a server query. Otherwise the restore flag or the
            // session's restoring state leads to the pinned local copy.
            if (getIntent().hasExtra("idCorrida")) {
                final String rideID = getIntent().getStringExtra("idCorrida");
                Log.d(logTag, "onCreate RideId :" + rideID);

                ParseQuery<Ride2> raceQuery = ParseQuery.getQuery(Constants.RIDE_CLASS_NAME);
                raceQuery.whereEqualTo("objectId", rideID);
                if (driver == null) raceQuery.include(Constants.KEY_DRIVER_DATA);
                // The query is by objectId equality and takes the first match, and
                // onRideFirstLoaded handles the result.
                raceQuery.getFirstInBackground((o, e) -> onRideFirstLoaded(o, e));
            } else if (getIntent().hasExtra(Constants.EXTRA_RESTORE) || getMobApplication().getSession().isRestoring()) {
                // Verifies the stored status before the local read returns. Each verification does
                // nothing until a ride is held.
                verifyRaceStatus(getMobApplication().getSession().getRideStatus(), null);
                String rideId = getMobApplication().getSession().getRideId();
                restoreRace(rideId);
                // The new-ride flag shows the canceled notice. Otherwise a true "finishRace" extra
                // goes straight to rating.
                if (getIntent().hasExtra(Constants.EXTRA_NEW_RIDE)) {
                    showRaceCanceledDialog(getIntent().getStringExtra(AppNotificationManager.newRideIdArgKey));
                } else if (getIntent().hasExtra("finishRace")
                        && getIntent().getBooleanExtra("finishRace", false)) {
                    Log.d(logTag, "onCreate value:" + getIntent().getBooleanExtra("finishRace", false));
                    openRatingScreen();
                }
            }
            // A fresh start into a ride that is already waiting shows the waiting notice at once.
            if (getMobApplication().getSession().getRideStatus().equalsIgnoreCase(RideStatus.WAITING)) {
                showWaitingDialog();
            }
        }
        // Runs on fresh and recreated starts alike, so a recreated waiting screen gets its
        // countdown back when none exists.
        if(getMobApplication().getSession().getRideStatus().equalsIgnoreCase(RideStatus.WAITING)
            && boardingCountdown == null) {
            presenter.startCountdown();
        }
        bottomSheetLayout.setOnClickListener(bottomSheetClickListener);
    }

    /**
     * Pins the ride so a later restoreRace can read it, stops receiving broadcasts, closes the
     * confirmation and stops the status polling before the superclass tears down.
     */
    @Override
    protected void onDestroy() {
        Log.d(logTag, "onDestroy");
        if (ride != null) ride.pinInBackground();
        isActivityVisible = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        if (confirmCancelDialog != null) confirmCancelDialog.dismiss();
        // The driver-status polling ends with the screen.
        if (retryHandler != null && retryRunnable != null) retryHandler.removeCallbacks(retryRunnable);
        try {
            getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException notRegistered) {
            // The polling never started.
        }
        // A newer instance created before this one is destroyed keeps its reference.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    /**
     * The loading dialog is dropped when the screen leaves the foreground and is not shown again
     * on resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Only the first result is checked. A grant repeats the call, and a denial does nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callDriver();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Keys must match those written in onSaveInstanceState. A null "vehicleColor" leaves the
     * marker icon name null until onDriverFetched sets it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(logTag, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);

        String rideId = savedInstanceState.getString(Constants.KEY_RIDE_ID);
        Log.d(logTag, "onRestoreInstanceState rideId:" + rideId);

        this.driverFirstName = savedInstanceState.getString("nomeTaxistaS");
        this.driverPhone = savedInstanceState.getString("telTaxista");
        this.carDescription = savedInstanceState.getString("placaModeloTaxista");
        this.markerIconName = savedInstanceState.getString("vehicleColor", null);
        this.driverPhotoUrl = savedInstanceState.getString("urlPhotoTaxista");
        this.paymentMethod = savedInstanceState.getString("methodPayment");
        this.timeText = savedInstanceState.getString("timeCar");
        this.distanceText = savedInstanceState.getString("distanceCarText");
        this.animationIndex = savedInstanceState.getInt("indexAnimation", 0);
        this.animationIndex = savedInstanceState.getInt("indexAnimation", 0);
        this.lastCarAnimationIndex = savedInstanceState.getInt("lastIndexAnimationCar", 0);
        this.nextAnimationIndex = savedInstanceState.getInt("nextAnimation", 0);
        this.needsDirections = savedInstanceState.getBoolean("isNeedRequestDirections", false);
        encodedPolyline = savedInstanceState.getString("polyline");
        // The restored fields draw the card through loadDataView once onRideRestored runs. A ride
        // id that was never saved reaches restoreRace as null.
        restoreRace(rideId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityVisible = true;
    }

    /**
     * Pins the ride locally before saving its id, so the restore path can find it in the
     * datastore.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Log.i(logTag, "OnSaveInstance");
        if (ride != null) {
            savedInstanceState.putString(Constants.KEY_RIDE_ID, ride.getObjectId());
            ride.pinInBackground();
        }

        savedInstanceState.putString("nomeTaxistaS", this.driverFirstName);
        savedInstanceState.putString("telTaxista", this.driverPhone);
        savedInstanceState.putString("placaModeloTaxista", this.carDescription);
        savedInstanceState.putString("urlPhotoTaxista", this.driverPhotoUrl);
        savedInstanceState.putString("methodPayment", this.paymentMethod);
        savedInstanceState.putString("polyline", encodedPolyline);
        savedInstanceState.putString("timeCar", this.timeText);
        savedInstanceState.putString("distanceCarText", this.distanceText);
        savedInstanceState.putInt("indexAnimation", this.animationIndex);
        savedInstanceState.putInt("lastIndexAnimationCar", this.lastCarAnimationIndex);
        savedInstanceState.putInt("nextAnimation", this.nextAnimationIndex);
        savedInstanceState.putBoolean("isNeedRequestDirections", this.needsDirections);
        savedInstanceState.putString("vehicleColor", markerIconName);

        if (routePoints != null) {
            try {
                // The route is saved as one string in Google's encoded polyline format. An
                // encoding failure is printed, and the other keys are still saved.
                savedInstanceState.putString("polyLineList", PolyUtil.encode(routePoints));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The superclass saves its own state last, after this class's keys are in the bundle.
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Back is swallowed, so the passenger leaves only through the rating, payment, cancellation or
     * chat flows.
     */
    @Override
    public void onBackPressed() {
    }
}
