/*
 * A BroadcastReceiver that, once registered, forwards Bluetooth adapter and device broadcasts to
 * the single DiscoveryListener stored by register. onReceive dispatches by action to a private
 * handler. That handler pulls the device and extras from the intent, drops intents without a
 * device and calls the matching listener method. The listener field also serves as the registered
 * flag: register does nothing while it is set, and unregister does nothing while it is null.
 * Discovery start, the steady adapter states and low-energy-only found devices produce no
 * callback.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class DiscoveryReceiverImpl extends BroadcastReceiver
        implements DiscoveryReceiver {

    /**
     * Set by register and cleared by unregister; handlers copy it to a local and skip the call
     * when it is null.
     */
    private DiscoveryListener listener;

    private void handleAdapterState(Intent intent) {


        // A missing extra defaults to STATE_ON, which no case matches, so such an intent is
        // ignored; STATE_ON and STATE_OFF themselves also produce no callback.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_ON);
        // 14 and 16 are the BLE-only turning on / turning off states
        switch (state) {
            case BluetoothAdapter.STATE_TURNING_ON:
            case 14: {
                DiscoveryListener listener = this.listener;
                if (listener != null) {
                    listener.onAdapterTurningOn();
                }
                break;
            }

            case BluetoothAdapter.STATE_TURNING_OFF:
            case 16: {
                DiscoveryListener listener = this.listener;
                if (listener != null) {
                    listener.onAdapterTurningOff();
                }
                break;
            }
        }
    }


    private void handleBondState(Intent intent) {

        // Broadcasts without a device are dropped before the listener sees them.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null) {
            return;
        }

        // A missing bond state arrives as BluetoothDevice.ERROR and is still forwarded.
        int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                BluetoothDevice.ERROR);
        DiscoveryListener listener = this.listener;
        if (listener != null) {
            listener.onBondStateChanged(device.getAddress(), state);
        }
    }

    private void handleAclConnected(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null) {
            return;
        }
        DiscoveryListener listener = this.listener;
        if (listener != null) {
            // 1: connected
            listener.onConnectionChanged(device.getAddress(), 1);
        }
    }

    private void handleAclDisconnected(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null) {
            return;
        }

        DiscoveryListener listener = this.listener;
        if (listener != null) {
            // 2: disconnected
            listener.onConnectionChanged(device.getAddress(), 2);
        }
    }

    private void handleDeviceFound(Intent intent) {

        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null) {
            return;
        }


        String deviceName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);

        // Stays null when the broadcast carries no RSSI, so the listener can tell absence from a
        // reading of 0.
        Short rssi = null;
        if (intent.hasExtra(BluetoothDevice.EXTRA_RSSI)) {
            rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
        }

        // Only classic and dual-mode devices are reported; low-energy-only and unknown-type
        // devices are skipped.
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC ||
                device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
            DiscoveryListener listener = this.listener;
            if (listener != null) {
                listener.onDeviceFound(device, deviceName, rssi);
            }
        }


    }


    private void handleDiscoveryState(boolean started) {


        // The start of discovery is received but produces no callback; only the finish is
        // forwarded.
        if (!started) {
            DiscoveryListener listener = this.listener;
            if (listener != null) {
                listener.onDiscoveryStopped();
            }
        }
    }

    private void handleUuids(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null) {
            return;
        }
        DiscoveryListener listener = this.listener;
        if (listener != null) {
            listener.onUuidsUpdated(device.getAddress());
        }
    }

    @Override
    public void register(Context context, DiscoveryListener listener) {
        // A second registration is ignored while a listener is set, so the receiver is not
        // registered twice and the first listener stays.
        if (this.listener != null) {
            return;
        }

        this.listener = listener;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_UUID);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // No Handler is given, so Android delivers onReceive on the process's main thread.
        context.registerReceiver(this, intentFilter);

    }

    @Override
    public void unregister(Context context) {
        if (this.listener == null) {
            return;
        }

        // An IllegalStateException from unregistering is swallowed so that the listener is still
        // cleared afterwards.
        try {
            context.unregisterReceiver(this);
        } catch (IllegalStateException ignore) {
            // ignored
        }


        // Clearing the listener here lets a later register run again.
        this.listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action, or any action not listed below, is ignored.
        String action = intent == null ? null : intent.getAction();
        if (action != null) {
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    handleAdapterState(intent);
                    break;
                }

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: {
                    handleDiscoveryState(false);
                    break;
                }


                case BluetoothAdapter.ACTION_DISCOVERY_STARTED: {
                    handleDiscoveryState(true);
                    break;
                }

                case BluetoothDevice.ACTION_UUID: {
                    handleUuids(intent);
                    break;
                }

                case BluetoothDevice.ACTION_ACL_CONNECTED: {
                    handleAclConnected(intent);
                    break;
                }

                case BluetoothDevice.ACTION_ACL_DISCONNECTED: {
                    handleAclDisconnected(intent);
                    break;
                }


                case BluetoothDevice.ACTION_FOUND: {
                    handleDeviceFound(intent);
                    break;
                }

                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                    handleBondState(intent);
                    break;
                }
            }
        }
    }
}
