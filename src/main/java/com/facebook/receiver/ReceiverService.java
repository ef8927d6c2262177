/*
 * Binder interface that hands a Bundle to a receiver service and gets an int back. asInterface
 * turns an IBinder into a ReceiverService: it uses the local object when the binder lives in this
 * process and wraps it in a Proxy otherwise. The Proxy packs each sendBundle call into a Parcel,
 * sends it as transaction code 1 and reads the int from the reply.
 */
package com.facebook.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ReceiverService extends IInterface
{
    public int sendBundle(final Bundle bundle) throws RemoteException;
    
    public abstract static class Stub extends Binder implements ReceiverService
    {
        /**
         * Returns null for a null binder. The descriptor query finds a Stub only in the same
         * process, and then no marshalling happens.
         */
        public static ReceiverService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface localInterface = binder.queryLocalInterface("com.facebook.ppml.receiver.IReceiverService");
            if (localInterface != null && localInterface instanceof ReceiverService) {
                return (ReceiverService)localInterface;
            }
            return new Proxy(binder);
        }
        
        public static ReceiverService getDefault() {
            return ReceiverService.Stub.Proxy.sDefaultImpl;
        }
        
        private static class Proxy implements ReceiverService
        {
            public static ReceiverService sDefaultImpl;
            private IBinder mRemote;
            
            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }
            
            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }
            
            @Override
            public int sendBundle(final Bundle bundle) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    // The descriptor token lets the receiving stub check that the transaction is
                    // meant for this interface.
                    data.writeInterfaceToken("com.facebook.ppml.receiver.IReceiverService");
                    // A leading 1 or 0 tells the receiver whether Bundle data follows, so a null
                    // bundle crosses as just the 0 flag.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // Fall back to the default implementation when the remote call is not handled
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefault() != null) {
                        return Stub.getDefault().sendBundle(bundle);
                    }
                    // Rethrows any exception the remote side wrote into the reply before the int
                    // result is read.
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
