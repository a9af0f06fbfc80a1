/*
 * Carries three camera search strings across a Parcel. writeToParcel and the Parcel constructor
 * must keep the same order (name, device name, product key), or the fields would be read into the
 * wrong places.
 */
package hik.ebg.livepreview.videopreview.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Camera search parameters handed in by the caller as the JSON "payload" of the video route.
 */
public class TransmissionBean implements Parcelable {
    private String name;
    private String deviceName;
    private String productKey;

    /**
     * Used by the platform to rebuild instances from a Parcel.
     */
    public static final Creator<TransmissionBean> CREATOR = new Creator<TransmissionBean>() {
        @Override
        public TransmissionBean createFromParcel(Parcel in) {
            return new TransmissionBean(in);
        }

        @Override
        public TransmissionBean[] newArray(int size) {
            return new TransmissionBean[size];
        }
    };

    /**
     * There are no setters, so an instance made this way has all three fields null until something
     * outside these methods fills them.
     */
    public TransmissionBean() {
    }

    protected TransmissionBean(Parcel in) {
        name = in.readString();
        deviceName = in.readString();
        productKey = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getProductKey() {
        return productKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(deviceName);
        dest.writeString(productKey);
    }
}
