/*
 * Parcelable value with no fields: writing puts nothing into the parcel and the creator returns a
 * fresh item without reading, so only its type survives a round trip.
 */
package com.mivorio.dev730033.app845160;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        public final AudioItem[] newArray(int arraySize) {
            return new AudioItem[arraySize];
        }

        public final AudioItem createFromParcel(Parcel parcel) {
            return new AudioItem();
        }
    };

    private AudioItem() {

    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {

    }
}
