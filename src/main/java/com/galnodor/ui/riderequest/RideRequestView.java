/*
 * Ride request screen contract: the address, driver proposals that can be shown, removed or
 * cleared, cancel and service switch controls, cancellation and error notices, and loading state
 * around proposals.
 */
package com.galnodor.ui.riderequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galnodor.models.AddressResult;
import com.galnodor.models.DriveProposal;

public interface RideRequestView {
    void showAddress(@Nullable AddressResult result);

    void showProposal(@NonNull DriveProposal proposal);

    void removeInDriveProposal(@NonNull DriveProposal proposal);

    void hideRequest();

    /**
     * Cancel enabling and the service switch are set separately.
     */
    void setCancelEnabled(boolean cancelEnabled);

    void restoreServiceSwitch(boolean isChecked);

    void openAcceptedRide();

    void showRequestCancelled();

    void showInDriveLoadingDialog();

    /**
     * Both this and restoreServiceSwitch take the switch state, one to confirm a change and the
     * other to put it back.
     */
    void confirmServiceSwitch(boolean isChecked);

    void showRequestError();

    void showDialogCancellationReason();

    /**
     * The message is passed as a string resource id.
     */
    void showToast(int messageId);

    void showRideCanceled();

    void clearInDriveProposals();

    void showInDriveLoadingFinished();
}
