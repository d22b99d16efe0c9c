package com.galnodor.ui.home;

import nullability.NonNull2;
import nullability.Nullable2;

import com.galnodor.data.db.models.FavoriteAddress;

import java.util.ArrayList;
import java.util.List;

public interface HomeView {
    void showFavorites(@NonNull2 List<FavoriteAddress> address);

    void showRideOffer(@NonNull2 String type, int minutes, @NonNull2 String origin, @NonNull2 String destination);

    void showTitleText(@NonNull2 String text);

    void showOrigin(@NonNull2 String origin);

    void showDestination(@NonNull2 String destination);

    void showCategory(@NonNull2 HomeItems.HomeCategory category);

    /**
     * filter may be null; category must still be given.
     */
    void showFilter(@Nullable2 HomeItems.HomeFilter filter, @NonNull2 HomeItems.HomeCategory category);

    void showBadge(int count);

    void showHomeItem(@NonNull2 HomeItems.HomeItem item);

    /**
     * Declared as ArrayList, so a plain List does not compile here.
     */
    void showItems(@NonNull2 ArrayList<HomeItems.HomeItem> items);

    /**
     * Both ends may be null here, unlike showRoute below.
     */
    void showPlace(@Nullable2 String origin, @Nullable2 String destination);

    void showRoute(@NonNull2 String origin, @NonNull2 String destination);

    void hideRide();

    void clearMap();

    void showHomeLoading();

    void hideHomeLoading();

    void showHomeError();

    void showEmptyHome();

    void refreshHome();

    void showWelcome();

    void showMessage(@NonNull2 String message);
}
