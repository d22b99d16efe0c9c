package com.galnodor.ui.riderequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galnodor.models.AddressResult;
import com.galnodor.models.DriveProposal;

public interface RideRequestView {
    /**
     * result may be null, unlike the proposal arguments below.
     */
    void showAddress(@Nullable AddressResult result);

    void showProposal(@NonNull DriveProposal proposal);

    void updateProposal(@NonNull DriveProposal proposal);

    void hideRequest();

    /**
     * Cancel and request enabling are set separately.
     */
    void setCancelEnabled(boolean cancelEnabled);

    void setRequestEnabled(boolean requestEnabled);

    void showNoDrivers();

    void showRequestCancelled();

    void showRequestTimeout();

    void setLoading(boolean loading);

    void showRequestError();

    void showDriverFound();

    /**
     * The ETA is passed as whole minutes.
     */
    void showEta(int etaMinutes);

    void showRideAccepted();

    void showSearching();

    void hideSearching();
}
