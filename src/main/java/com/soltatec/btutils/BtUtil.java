/*
 * Pairs with a Bluetooth device given by address and then connects it on the A2DP and HEADSET
 * profiles. connenctDevice stores the address, starts bonding and a bond-state receiver when the
 * device is unpaired, and then asks the adapter for fresh profile proxies. The shared listener
 * receives each proxy and calls connect on it through reflection for the stored device. When the
 * receiver sees that device reach BOND_BONDED, it calls connenctDevice again, so the proxies are
 * requested once more for the now-paired device. The stored address and the proxy fields are
 * shared between these callbacks.
 */
package com.soltatec.btutils;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.lang.reflect.Method;

public class BtUtil {
    private static final String TAG = BtUtil.class.getSimpleName(); 
    
    /**
     * Target address that the bond receiver and the profile listener read, since neither callback
     * is given it directly; it is set only through setBtAddress from connenctDevice.
     */
    private String mstrBtAddress = "";
    /**
     * Checked by the profile listener when a proxy arrives: only while it is true does the
     * listener try to connect the stored device.
     */
    private boolean mbIsNeedConnect = true; 

    private Context mContext;
    private BluetoothA2dp mA2dpProfile; 
    private BluetoothHeadset mHeadsetProfile;
    /**
     * Non-null only while registered; registerReceiver and unregiterReceiver use it to avoid
     * registering twice or unregistering something that was never registered.
     */
    private MyBroadcastReceiver mReceiver;

    public BtUtil(Context context) {
        this.mContext = context;
    }

    public boolean checkBtAddressIsRight(String strAddress) {
        return BluetoothAdapter.checkBluetoothAddress(strAddress);
    }
    
    /**
     * Returns without doing anything unless the device is valid and unbonded, so calling it on a
     * device that is bonding or bonded has no effect.
     */
    public void pairDevice(String strAddress) {
        int iBondState = getDevicePairState(strAddress); 
        
        // -1 comes from getDevicePairState when the address is invalid or no usable adapter is
        // available.
        if (iBondState != -1) {
            BluetoothDevice device = getDeviceByAddress(strAddress);
            
            if (BluetoothDevice.BOND_NONE == iBondState) {
                try {
                    // createBond is looked up and invoked by reflection, so a missing method or a
                    // failing call is caught below and only printed, and the method returns
                    // normally either way.
                    Method createBond = BluetoothDevice.class.getMethod("createBond");
                    createBond.invoke(device);
                    // Blocks the calling thread for 500 ms after bonding starts, before control
                    // goes back to connenctDevice.
                    threadSleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Proxies arrive asynchronously, so this method returns before any connect call happens; the
     * actual connecting is done in mprofileListener.
     */
    public void connenctDevice(String strAddress) {
        this.setBtAddress(strAddress);
        int iBondState = getDevicePairState(strAddress);
        
        Log.i(TAG, "connenctDevice() btAddress:" + strAddress + "  BondState:" + iBondState);

        // Only an unbonded device is paired here; a device that is already bonding also keeps its
        // proxies re-requested below, but no receiver is added for it.
        if (BluetoothDevice.BOND_NONE == iBondState) { 
            this.pairDevice(mstrBtAddress);
            // The receiver is what calls connenctDevice again once bonding finishes, because the
            // connect attempts made for an unpaired device are not expected to succeed.
            registerReceiver();
        }
        
        BluetoothAdapter btadapter = getRightBluetoothAdapter();

        if (btadapter != null) { //force to call onServiceConnected()
            // Closing and clearing the old proxies means their bindings are released and the fields
            // hold only what the new callbacks deliver.
            if (mA2dpProfile != null) {
                btadapter.closeProfileProxy(BluetoothProfile.A2DP, mA2dpProfile);
            }
            if (mHeadsetProfile != null) {
                btadapter.closeProfileProxy(BluetoothProfile.HEADSET, mHeadsetProfile);
            }
            mA2dpProfile = null;
            mHeadsetProfile = null; 
            // Both requests use the same listener, which tells the two proxies apart by the
            // profile argument; the application context is used so the binding does not depend on
            // the caller's lifetime.
            btadapter.getProfileProxy(mContext.getApplicationContext(), mprofileListener, BluetoothProfile.A2DP);
            btadapter.getProfileProxy(mContext.getApplicationContext(), mprofileListener, BluetoothProfile.HEADSET);
            // Set after the requests, but the callbacks run later, so they still see true when
            // they arrive.
            mbIsNeedConnect = true;
        }
        
    }

    public void registerReceiver() {
        // The guard makes repeated calls harmless: a second call while a receiver exists registers
        // nothing.
        if (mContext != null && mReceiver == null) {
            Log.i(TAG, "reginster recevier");
            mReceiver = new MyBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            
            if (mReceiver != null) {
                mContext.registerReceiver(mReceiver, filter);
            }
        }
    }
    
    public void unregiterReceiver() {
        if (mContext != null && mReceiver != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so that a failed unregister still leaves the object ready for
                // a new registerReceiver.
                mReceiver = null;
            }
        }
    }
    
    private void setBtAddress(String strBtAddress) {
        this.mstrBtAddress = strBtAddress;
    }
    
    /**
     * Handles only bond-state broadcasts and reacts only to the device whose address matches
     * mstrBtAddress.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
    
                if (device != null) {
                    String strAddress = device.getAddress();
    
                    if (strAddress.equals(mstrBtAddress)) {
                        // -1 is the default when the broadcast carries no bond state, so that case
                        // matches no state and is ignored.
                        int iState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                        Log.i(TAG, "onReceive() target device's bond state:" + iState);

                        if (iState == BluetoothDevice.BOND_BONDED) {
                            // Re-enters connenctDevice with the same address; the state is now
                            // bonded, so it skips pairing and goes straight to requesting new
                            // proxies.
                            BtUtil.this.connenctDevice(BtUtil.this.mstrBtAddress);
                        }
    
                    }
                }
            }
        }
    }
    
    /**
     * Each connected proxy is stored first and then used to connect the target device; a null
     * device from an invalid address skips connecting but the proxy is still kept.
     */
    private BluetoothProfile.ServiceListener mprofileListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.i(TAG, "onServiceConnected() profile:" + profile);
            
            switch (profile) { 
            case BluetoothProfile.A2DP:
                mA2dpProfile = (BluetoothA2dp) proxy;

                if (mbIsNeedConnect) {
                    Log.i(TAG, "on A2dp connected, address" + mstrBtAddress);
                    BluetoothDevice device = getDeviceByAddress(mstrBtAddress);
                    
                    if (device != null) {
                        int iConnectState = mA2dpProfile.getConnectionState(device);

                        // Connecting is skipped while the device is already connected or
                        // connecting, so repeated proxy callbacks do not start a second
                        // connection.
                        if (BluetoothProfile.STATE_CONNECTED != iConnectState &&
                                BluetoothProfile.STATE_CONNECTING != iConnectState) {

                            try {
                                // connect(BluetoothDevice) is reached by reflection, and any
                                // failure is only printed, so the outcome of the attempt shows up
                                // only in the log.
                                Method connect = BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class);
                                Log.i(TAG, "A2dp connect ++++");
                                connect.invoke(mA2dpProfile, device);
                                Log.i(TAG, "A2dp connect ---");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                break;
            case BluetoothProfile.HEADSET:
                mHeadsetProfile = (BluetoothHeadset) proxy;

                if (mbIsNeedConnect) {
                    BluetoothDevice device = getDeviceByAddress(mstrBtAddress);

                    if (device != null) {
                        int iConnectState = mHeadsetProfile.getConnectionState(device);

                        if (BluetoothProfile.STATE_CONNECTED != iConnectState &&
                                BluetoothProfile.STATE_CONNECTING != iConnectState) {

                            try {
                                Method connect = BluetoothHeadset.class.getMethod("connect", BluetoothDevice.class);
                                Log.i(TAG, "Headset connect begin++++");
                                connect.invoke(mHeadsetProfile, device);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            default:
                break;
            }
        }
        
        @Override
        public void onServiceDisconnected(int profile) {
            Log.i(TAG, "onServiceConnected() profile:" + profile);

            switch (profile) {
            case BluetoothProfile.A2DP:
                // Clearing the field stops connenctDevice from closing a proxy that the system has
                // already disconnected.
                mA2dpProfile = null;
                break;
                
            case BluetoothProfile.HEADSET:
                mHeadsetProfile = null; 
                break;
            default:
                break;
            }
        }
    };
   
    //*************************help functions************************//
    private void threadSleep(int iSleepGap) {
        // An interrupt ends the sleep early and is only printed, not passed on.
        try {
            Thread.sleep(iSleepGap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null for an invalid address or when no enabled adapter can be obtained. Because it
     * uses getRightBluetoothAdapter, even looking up a device may try to turn Bluetooth on.
     */
    private BluetoothDevice getDeviceByAddress(String strBtAddress) {
        BluetoothDevice device = null;
        
        if (false == this.checkBtAddressIsRight(strBtAddress)) {
            Log.e(TAG, "getDeviceByAddress() strBtAddress is wrong" + (strBtAddress == null ? "" : strBtAddress));
        } else {
            BluetoothAdapter btadapter = this.getRightBluetoothAdapter();

            if (btadapter == null) {
                Log.e(TAG, "getDeviceByAddress() can't get right BluetoothAdapter");
            } else {
                device = btadapter.getRemoteDevice(strBtAddress);
            }
        }
        
        return device;
    }

    /**
     * Returns the device's bond state, for example BOND_NONE or BOND_BONDED, or -1 when the
     * address fails validation or no device object can be made.
     */
    private int getDevicePairState(String strAddress) {
        int iRetState = -1;

        if (strAddress == null || !checkBtAddressIsRight(strAddress)) {
            Log.w(TAG, "getDevicePairState() btaddress is wrong");
        } else {
            BluetoothDevice device = getDeviceByAddress(strAddress);

            if (device == null) {
                Log.w(TAG, "pairDevice() can't get device");
            } else {
                iRetState  = device.getBondState();
            }
        }

        return iRetState;
    }

    /**
     * Returns null when the device has no adapter, or when the adapter is off and enable() returns
     * false.
     */
    public BluetoothAdapter getRightBluetoothAdapter() {  
        BluetoothAdapter btadapter = BluetoothAdapter.getDefaultAdapter();
        
        if (btadapter == null) {
            Log.e(TAG, "getRightBluetoothAdapter() btadapter is null");
        } else {
            // enable() returning true means that startup has begun, so the adapter returned here
            // may still be turning on.
            if (!btadapter.isEnabled()) { //if disabled, try to enable it.
                if (!btadapter.enable()) {
                    btadapter = null;
                    Log.e(TAG, "getRightBluetoothAdapter() btadapter is disable, and enable failed");
                }
            }
        }

        return btadapter;
    }
    
}
