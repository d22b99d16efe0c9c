package com.galnodor.ui.ride.rating;

import androidx.annotation.NonNull;

import com.galnodor.models.Achievements;
import com.parse.ParseObject;

import java.util.List;

public interface RideRatingView {
    void requestReview();

    void showRatingForm();

    void showRatingSubmitted();

    /**
     * Cashback arrives as a double, while leaveWithMessage takes a whole int.
     */
    void showCashback(double cashback);

    void leaveWithMessage(int messageCode);

    /**
     * ridePrice is a double; pixKey must not be null.
     */
    void openPixPayment(double ridePrice, @NonNull String pixKey);

    void leaveToMain();

    void showSendError();

    void showAchievements(@NonNull List<Achievements> ratings);

    void showRatedRide(@NonNull ParseObject ride);
}
