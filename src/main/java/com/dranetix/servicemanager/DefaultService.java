/*
 * Binder interface with two remote calls, dispatchIntent and checkPackage. DefaultServiceStub
 * registers itself under the interface descriptor string and turns each incoming transaction code
 * into a call on the subclass's method. Each call first checks the descriptor and then writes the
 * no-exception marker before any result.
 */
package com.dranetix.servicemanager;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DefaultService extends IInterface {

	void dispatchIntent(Intent intent) throws RemoteException;

	boolean checkPackage(String packageName) throws RemoteException;

	abstract class DefaultServiceStub extends Binder implements DefaultService {

		public DefaultServiceStub() {
			this.attachInterface(this, "com.dranetix.servicemanager.IDefaultBinder");
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString("com.dranetix.servicemanager.IDefaultBinder");
					return true;
				}
				case FIRST_CALL_TRANSACTION: {
					data.enforceInterface("com.dranetix.servicemanager.IDefaultBinder");
					Intent _arg0;
					// A leading int says whether an Intent follows; 0 means the caller sent null.
					if (data.readInt() != 0) {
						_arg0 = Intent.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					this.dispatchIntent(_arg0);
					reply.writeNoException();
					return true;
				}
				case FIRST_CALL_TRANSACTION + 1: {
					data.enforceInterface("com.dranetix.servicemanager.IDefaultBinder");
					boolean _result = this.checkPackage(data.readString());
					reply.writeNoException();
					// The boolean result travels as an int, 1 for true and 0 for false, after the
					// no-exception marker.
					reply.writeInt(_result ? 1 : 0);
					return true;
				}
				default:
					// Codes other than these go to Binder's default handling.
					return super.onTransact(code, data, reply, flags);
			}
		}
	}
}
