package com.ixriza.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the IM chat SDK's share callback interface (the SDK is not to be had here): the
 * share list tells the game the target picked, as JSON {"targetId", "type"}. Only the in-process
 * side is kept (no proxy for another process).
 */
public interface IShareMessageCallBack extends IInterface {
    void gameUid(String msg) throws RemoteException;

    abstract class Stub extends Binder implements IShareMessageCallBack {
        private static final String DESCRIPTOR = "com.ixriza.chat.IShareMessageCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IShareMessageCallBack asInterface(IBinder binder) {
            return binder == null ? null : (IShareMessageCallBack) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
