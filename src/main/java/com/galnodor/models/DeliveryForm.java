/*
 * Carries the delivery form's answers back to the caller as an immutable Parcelable. writeToParcel
 * stores the four strings and then the three flags as single bytes. The Parcel constructor reads
 * them back in that same order, so the two must change together.
 */
package com.galnodor.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the delivery form returns: who sends or receives the parcel, the notes for the pickup and
 * drop-off, and whether the passenger confirmed the form.
 */
public class DeliveryForm implements Parcelable {

    private final String name;
    private final String phone;
    private final String originMessage;
    private final String destinationMessage;
    /**
     * receiving and sending are independent flags, and nothing here stops both or neither from
     * being set.
     */
    private final boolean receiving;
    private final boolean sending;
    private final boolean confirmed;

    public DeliveryForm(String name, String phone, String originMessage, String destinationMessage,
                        boolean receiving, boolean sending, boolean confirmed) {
        this.name = name;
        this.phone = phone;
        this.originMessage = originMessage;
        this.destinationMessage = destinationMessage;
        this.receiving = receiving;
        this.sending = sending;
        this.confirmed = confirmed;
    }

    protected DeliveryForm(Parcel in) {
        // Java evaluates arguments left to right, so the reads run in parameter order. Any byte
        // other than 0 reads as true.
        this(in.readString(), in.readString(), in.readString(), in.readString(),
                in.readByte() != 0, in.readByte() != 0, in.readByte() != 0);
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getOriginMessage() {
        return originMessage;
    }

    public String getDestinationMessage() {
        return destinationMessage;
    }

    public boolean isReceiving() {
        return receiving;
    }

    public boolean isSending() {
        return sending;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(originMessage);
        dest.writeString(destinationMessage);
        // Each boolean travels as one byte, 1 for true and 0 for false. For example, a form that
        // is sending but not receiving writes 0 here and 1 on the next line.
        dest.writeByte((byte) (receiving ? 1 : 0));
        dest.writeByte((byte) (sending ? 1 : 0));
        dest.writeByte((byte) (confirmed ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeliveryForm> CREATOR = new Creator<DeliveryForm>() {
        @Override
        public DeliveryForm createFromParcel(Parcel in) {
            // Delegates to the protected constructor so the read order lives in one place.
            return new DeliveryForm(in);
        }

        @Override
        public DeliveryForm[] newArray(int size) {
            return new DeliveryForm[size];
        }
    };
}
