/*
 * Holds the content of one push notification and carries it between screens as a Parcelable. Every
 * field except link is fixed at construction, and setUrl replaces the link afterwards. The public
 * constructor leaves the info line empty by passing 0 for both infoValue and infoRes. CREATOR
 * restores all seven fields through the private constructor.
 */
package com.galnodor.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push notification's content as shown by the push detail screen: title, message, an optional
 * link, coupon code and image, and an optional info line (a format string resource and its value).
 */
public class AppNotification implements Parcelable {
    private final String title;
    private final String message;
    private String link;
    private final String coupon;
    private final String image;
    private final long infoValue;
    private final int infoRes;

    public AppNotification(String title, String message, String link, String coupon, String image) {
        this(title, message, link, coupon, image, 0L, 0);
    }

    private AppNotification(String title, String message, String link, String coupon, String image,
                            long infoValue, int infoRes) {
        this.title = title;
        this.message = message;
        this.link = link;
        this.coupon = coupon;
        this.image = image;
        this.infoValue = infoValue;
        this.infoRes = infoRes;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getLink() {
        return link;
    }

    /**
     * Changes only link, which is the value getLink returns and the one writeToParcel sends.
     */
    public void setUrl(String url) {
        this.link = url;
    }

    public String getCoupon() {
        return coupon;
    }

    public String getImage() {
        return image;
    }

    public long getInfoValue() {
        return infoValue;
    }

    public int getInfoRes() {
        return infoRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with createFromParcel: five strings, then the long, then the
        // int.
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(link);
        dest.writeString(coupon);
        dest.writeString(image);
        dest.writeLong(infoValue);
        dest.writeInt(infoRes);
    }

    public static final Creator<AppNotification> CREATOR = new Creator<AppNotification>() {
        @Override
        public AppNotification createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so each read takes the next value in the
            // order writeToParcel wrote them. Reordering the parameters would swap fields without
            // any error.
            return new AppNotification(in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readLong(), in.readInt());
        }

        @Override
        public AppNotification[] newArray(int size) {
            return new AppNotification[size];
        }
    };
}
