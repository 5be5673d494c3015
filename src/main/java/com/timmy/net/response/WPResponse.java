/*
 * One wallpaper's large-image URL and thumbnail URL. It is Parcelable so it can be passed as an
 * Intent extra. writeToParcel writes large and then thumb, and createFromParcel must read them
 * back in that same order, otherwise the two URLs would swap.
 */
package com.timmy.net.response;

import android.os.Parcel;
import android.os.Parcelable;

public class WPResponse implements Parcelable {
    public String large;
    public String thumb;

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only two strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.large);
        dest.writeString(this.thumb);
    }

    public static final Creator<WPResponse> CREATOR = new Creator<WPResponse>() {
        @Override
        public WPResponse createFromParcel(Parcel source) {
            WPResponse wpResponse = new WPResponse();
            wpResponse.large = source.readString();
            wpResponse.thumb = source.readString();
            return wpResponse;
        }

        @Override
        public WPResponse[] newArray(int size) {
            return new WPResponse[size];
        }
    };

}
