/*
 * Filled through setters and read through getters under other names: apk as getDownloadUrl,
 * version as getVersionCode, info as getMessage and important as isForceUpdate. It crosses
 * components as a Parcelable.
 */
package com.cydador.go.baodian.model.struct;

import android.os.Parcel;
import android.os.Parcelable;

/** The update file's apk, version, info and important values. */
public class UpdateInfo implements Parcelable {
    private String apk;
    private int version;
    private String info;
    private boolean important;

    public UpdateInfo() {
    }

    private UpdateInfo(Parcel in) {
        apk = in.readString();
        version = in.readInt();
        info = in.readString();
        // The boolean travels as an int, written 1 or 0 and read back as nonzero.
        important = in.readInt() != 0;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public String getDownloadUrl() {
        return apk;
    }

    public int getVersionCode() {
        return version;
    }

    public String getMessage() {
        return info;
    }

    public boolean isForceUpdate() {
        return important;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order apk, version, info, important must match the Parcel constructor's reads; unset
        // strings go as null.
        dest.writeString(apk);
        dest.writeInt(version);
        dest.writeString(info);
        dest.writeInt(important ? 1 : 0);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild the object.
     */
    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
}
