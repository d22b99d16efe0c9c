package com.galnodor.ui.qrcoderide;

public interface QrCodeRideView {
    void stopScanner();

    void startScanner();

    void hideQrCode();

    void showStartRaceError(int statusMessage);

    final class DefaultImpls {
        // Uses 0 as the status message when bit 0 of the mask marks it as omitted
        public static void showStartRaceError(QrCodeRideView view, int statusMessage, int mask, Object handler) {
            // Any non-null handler throws; callers must pass null.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showStartRaceError");
            }
            // Example: mask 3 sends 0, mask 2 sends statusMessage.
            view.showStartRaceError((mask & 1) != 0 ? 0 : statusMessage);
        }
    }
}
