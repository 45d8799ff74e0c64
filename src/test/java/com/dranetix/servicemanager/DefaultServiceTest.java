/*
 * Drives a DefaultService.DefaultServiceStub through raw Binder transactions, as a caller in
 * another process would. Every Parcel starts with the interface token. Transaction 1 carries an
 * Intent that the stub passes to dispatchIntent. Transaction 2 carries a package name, and the
 * checkPackage answer comes back in the reply as an int.
 */
package com.dranetix.servicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultServiceTest {
    private static final String DESCRIPTOR = "com.dranetix.servicemanager.IDefaultBinder";

    private Intent dispatched;

    /**
     * The overrides record the dispatched intent and accept exactly one package name.
     */
    private final DefaultService.DefaultServiceStub stub = new DefaultService.DefaultServiceStub() {
        @Override
        public void dispatchIntent(Intent intent) {
            dispatched = intent;
        }

        @Override
        public boolean checkPackage(String packageName) {
            return "com.precise.weather.forecast".equals(packageName);
        }
    };

    @Test
    public void transactDispatchesTheIntentAndAnswersCheckPackage() throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        // A non-zero marker before the Intent, the usual AIDL encoding for a non-null Parcelable
        // argument.
        data.writeInt(1);
        new Intent("weather.action").writeToParcel(data, 0);
        assertTrue(stub.transact(1, data, reply, 0));
        // The reply is rewound before reading, and readException throws if the stub wrote an
        // exception.
        reply.setDataPosition(0);
        reply.readException();
        assertEquals("weather.action", dispatched.getAction());

        assertTrue(checkPackage("com.precise.weather.forecast"));
        assertFalse(checkPackage("other.app"));
        // Asked with its own descriptor, the stub returns itself, so callers in the same process
        // skip the Parcel round trip.
        assertEquals(stub, stub.queryLocalInterface(DESCRIPTOR));
    }

    private boolean checkPackage(String name) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(name);
        stub.transact(2, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        // The boolean answer travels as 1 or 0.
        return reply.readInt() == 1;
    }
}
