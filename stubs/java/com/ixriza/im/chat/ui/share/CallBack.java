package com.ixriza.im.chat.ui.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixriza.chat.IShareMessageCallBack;

/**
 * Stand-in for the IM chat SDK's share callback holder (the SDK is not to be had here): carries
 * the game's IShareMessageCallBack to the share list inside a Bundle, as a binder.
 */
public class CallBack implements Parcelable {
    private final IShareMessageCallBack callBack;

    public CallBack(IShareMessageCallBack callBack) {
        this.callBack = callBack;
    }

    public IShareMessageCallBack getCallBack() {
        return callBack;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(callBack.asBinder());
    }

    public static final Creator<CallBack> CREATOR = new Creator<CallBack>() {
        @Override
        public CallBack createFromParcel(Parcel source) {
            return new CallBack(IShareMessageCallBack.Stub.asInterface(source.readStrongBinder()));
        }

        @Override
        public CallBack[] newArray(int size) {
            return new CallBack[size];
        }
    };
}
