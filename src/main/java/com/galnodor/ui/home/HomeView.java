/*
 * Home screen contract covering favourite addresses, a ride offer, origin and destination text,
 * categories with an optional filter, a badge count, home items, place and route display on the
 * map, and loading, error, empty and welcome states.
 */
package com.galnodor.ui.home;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galnodor.data.db.models.FavoriteAddress;

import java.util.ArrayList;
import java.util.List;

public interface HomeView {
    void showFavorites(@NonNull List<FavoriteAddress> address);

    void showRideOffer(@NonNull String type, int minutes, @NonNull String origin, @NonNull String destination);

    void showTitleText(@NonNull String text);

    void showOrigin(@NonNull String origin);

    void showDestination(@NonNull String destination);

    void showCategory(@NonNull HomeItems.HomeCategory category);

    /**
     * filter may be null while category is required, so a category can be shown with no filter
     * chosen.
     */
    void showFilter(@Nullable HomeItems.HomeFilter filter, @NonNull HomeItems.HomeCategory category);

    void showBadge(int count);

    void showHomeItem(@NonNull HomeItems.HomeItem item);

    void showItems(@NonNull ArrayList<HomeItems.HomeItem> items);

    void showPlace(@Nullable String origin, @Nullable String destination);

    void showRoute(@NonNull String origin, @NonNull String destination);

    void hideRide();

    void clearMap();

    void showHomeLoading();

    void hideHomeLoading();

    void showHomeError();

    void showEmptyHome();

    void refreshHome();

    void showWelcome();

    void showMessage(@NonNull String message);
}
