package com.rentalix.gops.FingerPrintDoorLock;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * The serial link to the lock. States: 0 none, 2 connecting, 3 connected; each change goes to the
 * handler as message 1 with the state in arg1. Message 2 carries each line the lock sends (without
 * its line end), 3 the bytes written, 4 the device name ("device_name") and 5 a "toast": "Fail"
 * when the connection fails, "Disconnected" when the link drops.
 */
class BluetoothChatService {

    // Serial port profile
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler mHandler;
    private int mState = 0;
    private BluetoothSocket mSocket;
    // The thread of the current link; a thread that is no longer this one reports nothing.
    private Thread mLinkThread;

    BluetoothChatService(Context context, Handler handler) {
        mHandler = handler;
    }

    synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    /**
     * Connects off the main thread, then reads the lock's lines on that thread.
     */
    synchronized void connect(final BluetoothDevice device, final boolean secure) {
        stop();
        mLinkThread = new Thread() {
            @Override
            public void run() {
                link(this, device, secure);
            }
        };
        setState(2);
        mLinkThread.start();
    }

    private void link(Thread self, BluetoothDevice device, boolean secure) {
        BluetoothSocket socket = null;
        String lost = "Fail";
        try {
            socket = secure ? device.createRfcommSocketToServiceRecord(SERIAL_PORT)
                    : device.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            if (!connected(self, socket, device.getName())) {
                return;
            }
            lost = "Disconnected";
            String line;
            while ((line = reader.readLine()) != null && isCurrent(self)) {
                mHandler.obtainMessage(2, line).sendToTarget();
            }
        } catch (IOException e) {
            Log.d("BluetoothChatService", e.toString());
        }
        lost(self, socket, lost);
    }

    private synchronized boolean isCurrent(Thread thread) {
        return mLinkThread == thread;
    }

    private synchronized boolean connected(Thread thread, BluetoothSocket socket, String name) {
        if (mLinkThread != thread) {
            close(socket);
            return false;
        }
        mSocket = socket;
        send(4, "device_name", name);
        setState(3);
        return true;
    }

    private synchronized void lost(Thread thread, BluetoothSocket socket, String toast) {
        if (mLinkThread != thread) {
            return;
        }
        mLinkThread = null;
        mSocket = null;
        close(socket);
        send(5, "toast", toast);
        setState(0);
    }

    private void send(int what, String key, String value) {
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    synchronized void write(byte[] out) {
        if (mState != 3) {
            return;
        }
        try {
            mSocket.getOutputStream().write(out);
            mHandler.obtainMessage(3, -1, -1, out).sendToTarget();
        } catch (IOException e) {
            Log.d("BluetoothChatService", e.toString());
        }
    }

    /**
     * Ends the link: its thread reports nothing more and the socket is closed.
     */
    synchronized void stop() {
        mLinkThread = null;
        close(mSocket);
        mSocket = null;
        setState(0);
    }

    private static void close(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.d("BluetoothChatService", e.toString());
        }
    }
}
