/*
 * Connects to a remote Bluetooth device by its hardware address over an RFCOMM socket, then moves
 * bytes through that socket's streams. The constructor fetches the default adapter. If the adapter
 * is off, it asks the user to turn it on and waits up to five seconds. It also records whether the
 * device reports an LE or dual type. open() must succeed before write() or read() do anything. It
 * first tries createRfcommSocket through reflection on channel 1, and if that fails it falls back
 * to a service-record socket. Each success path sets both streams, which status() tests and
 * close() clears.
 */
package com.cydalin.port;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙接口操作类
 * 提供对蓝牙端口的开关和读写操作
 */
@SuppressWarnings({"FieldCanBeLocal"})
public class BluetoothPort implements PrinterPort {
    // The adapter is static and shared by every BluetoothPort; each instance owns its socket.
    private BluetoothSocket socket = null;
    // Reassigned by every constructor call; listDevices() returns null and open() returns -1 when
    // it is still null.
    private static BluetoothAdapter adapter = null;

    private String tag = "Bluetooth";
    private String address = "";
    private OutputStream outputStream = null;
    private InputStream inputStream = null;
    private Context context = null;
    // Only set on API 18 and above, where BluetoothDevice.getType() exists; on older systems it
    // stays false.
    private boolean bleDevice = false;

    public BluetoothPort(Context context, String address) {
        if (address.equals("")) {
            Log.e(tag, "Address is null");
        }

        if (context == null) {
            Log.e(tag, "context is null");
        }

        this.address = address;
        this.context = context;

        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            if (this.context != null) {
                this.context.startActivity(enableBtIntent);
                long startTime = System.currentTimeMillis();
                // The loop polls until the adapter reports enabled or 5000 ms pass; the
                // constructor carries on either way.
                while ((System.currentTimeMillis() - startTime < 5000)) //5秒内，等待蓝牙模块打开
                {
                    if (adapter.isEnabled()) {
                        break;
                    }
                }
            }
        }

        if (Integer.parseInt(Build.VERSION.SDK) >= 18) {    //低功耗版本
            if (adapter != null) {
                BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(this.address);
                if (bluetoothDevice != null) {
                    // A dual-mode device also counts as low energy, so isLowEnergy() returns true
                    // for it.
                    if ((bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) || (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL)) {
                        bleDevice = true;
                    } else {
                        bleDevice = false;
                    }
                } else {
                    bleDevice = false;
                }
            }
        }
    }

    @Override
    public int write(byte[] buffer) {
        // Returns -2 both when open() has not set the stream and when writing fails; on success it
        // returns the full buffer length, flushed at once.
        if (outputStream != null) {
            try {
                outputStream.write(buffer);
                outputStream.flush();

                return buffer.length;
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }
        }

        return -2;
    }

    @Override
    public synchronized int read(byte[] buffer, int maxBytes, int timeout) {
        int iReturn = 0;

        // Clamps the request to the buffer: a buffer of 8 with maxBytes 16 reads at most 8.
        if (buffer.length < maxBytes) {
            Log.e(tag, String.format("the Read buffer is Out of Bound[%d < %d]", buffer.length, maxBytes));
            maxBytes = buffer.length;
        }

        if (inputStream != null) {
            long startTryRead = System.currentTimeMillis();
            long currentTryRead = System.currentTimeMillis();
            boolean isRecvData = false;

            // isRecvData keeps the loop running past the timeout while data is still flowing.
            while (iReturn < maxBytes && ((currentTryRead - startTryRead) <= timeout || isRecvData)) //Whether time-out
            {
                try {
                    Thread.currentThread();
                    Thread.sleep(20);       //sleep 20ms，wait for receive data
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop keeps polling.
                    e.printStackTrace();
                }

                try {
                    int availableBytes = this.inputStream.available();
                    // Caps each read at the space left, so with maxBytes 10, 7 already read and 5
                    // available, only 3 are read.
                    availableBytes = ((availableBytes > (maxBytes - iReturn)) ? (maxBytes - iReturn) : availableBytes);

                    if (availableBytes > 0) {
                        int tmDataLen = this.inputStream.read(buffer, iReturn, availableBytes);
                        iReturn += tmDataLen;
                        isRecvData = true;
                    } else {
                        isRecvData = false;
                    }

                    currentTryRead = System.currentTimeMillis();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a stream error the bytes read so far are still returned, not an error
                    // code.
                    return iReturn;
                }
            }
        }

        return iReturn;
    }

    @Override
    public void notify(int flags, String address) {
    }

    @Override
    public boolean isLowEnergy() {
        // Decided once in the constructor; open() does not change it.
        return bleDevice;
    }

    @Override
    public String[] listDevices(boolean withName) {
        // Stays null when the adapter is null, cannot be enabled, or has no bonded devices, so
        // callers never get an empty array.
        String[] bluetoothList = null;

        if (adapter != null) {
            if (!adapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                if (context != null) {
                    context.startActivity(enableBtIntent);
                    long startTime = System.currentTimeMillis();
                    while ((System.currentTimeMillis() - startTime < 5000)) //5秒内，等待蓝牙模块打开
                    {
                        if (adapter.isEnabled()) {
                            break;
                        }
                    }
                } else {
                    Log.e(tag, "context is null");
                    return null;
                }

                if (!adapter.isEnabled()) {
                    Log.e(tag, "BluetoothAdapter is disable");
                    return null;
                }
            }

            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            int count = pairedDevices.size();
            if (count > 0) {
                bluetoothList = new String[count];
                int idx = 0;
                for (BluetoothDevice device : pairedDevices) {
                    if (withName) {
                        // With names, each entry reads "[name]address"; without, only the address.
                        bluetoothList[idx++] = String.format("[%s]%s", device.getName(), device.getAddress());
                    } else {
                        bluetoothList[idx++] = String.format("%s", device.getAddress());
                    }
                }
            }
        }

        return bluetoothList;
    }

    @Override
    public int open() {
        if (adapter != null) {
            if (!adapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                if (context != null) {
                    context.startActivity(enableBtIntent);
                    long startTime = System.currentTimeMillis();
                    while ((System.currentTimeMillis() - startTime < 5000)) //5秒内，等待蓝牙模块打开
                    {
                        if (adapter.isEnabled()) {
                            break;
                        }
                    }
                } else {
                    Log.e(tag, "context is null");
                    return -1;
                }

                if (!adapter.isEnabled()) {
                    Log.e(tag, "BluetoothAdapter is disable");
                    return -1;
                }
            }

            UUID uuid = UUID.fromString("C9DF9CF9-CBBE-E473-B58A-F8C4C3C8B272");

            BluetoothDevice remoteDevice = null;
            // The address is checked first, because getRemoteDevice() throws on a malformed
            // address; a bad one returns -5.
            if (BluetoothAdapter.checkBluetoothAddress(address)) {
                if (adapter.isDiscovering()) {
                    //取消搜索
                    adapter.cancelDiscovery();
                }

                remoteDevice = adapter.getRemoteDevice(address);
            } else {
                Log.e(tag, String.format("%s is not a BluetoothAddress", address));
                return -5;
            }

            //创建socket
            try {
                //Create Bluetooth connection using reflection
                Method m = remoteDevice.getClass().getMethod("createRfcommSocket", int.class);
                // Any exception here, including a failed connect(), drops into the fallback path
                // below.
                socket = (BluetoothSocket) m.invoke(remoteDevice, 1);
                socket.connect();

                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
                return 0;
            } catch (Exception e1) {
                e1.printStackTrace();

                //使用普通的蓝牙连接方式
                uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                try {
                    // A failure to create the socket returns -1 without trying to connect.
                    socket = remoteDevice.createRfcommSocketToServiceRecord(uuid);
                } catch (Exception e) {
                    Log.e(tag, "Error creating socket");
                    return -1;
                }

                try {
                    socket.connect();

                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    return 0;
                } catch (IOException e) {
                    Log.e(tag, e.getMessage());
                    Log.e(tag, String.format("connect to %s failed", address));
                }
            }
        } else {
            Log.e(tag, "BluetoothAdapter is null");
        }

        // Reached when the adapter is null or the fallback connect fails.
        return -1;
    }

    @Override
    public void close() {
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (socket != null) {
                socket.close();
            }

            // close() always pauses about 100 ms, even when nothing was open.
            Thread.sleep(100);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int discardInput() {
        // Nothing is discarded; it reports 0 bytes.
        return 0;
    }

    @Override
    public int status() {
        // Returns 0 once open() has set both streams; close() clears them.
        if ((inputStream == null) || (outputStream == null)) {
            return -1;
        }

        return 0;
    }
}
