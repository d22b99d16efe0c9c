package com.galnodor.ui.ride.rating;

import androidx.annotation.NonNull;

import com.galnodor.models.Achievements;
import com.parse.ParseObject;

import java.util.List;

public interface RideRatingView {
    void hideRatingForm();

    void showRatingForm();

    void showRatingSubmitted();

    /**
     * Score arrives as a double, while showStarCount takes a whole int.
     */
    void setRatingScore(double idle);

    void showStarCount(int idle);

    /**
     * rating is a double; comment must not be null.
     */
    void submitRating(double rating, @NonNull String comment);

    void showRatingError();

    void showRatingLoading();

    void showRatingsHistory(@NonNull List<Achievements> ratings);

    void showRatedRide(@NonNull ParseObject ride);
}
