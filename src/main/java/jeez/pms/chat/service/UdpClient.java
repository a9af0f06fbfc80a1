/*
 * One socket serves both directions. open creates it lazily, resolving the host of the service
 * URL. A thread in receiveBySocket blocks on the socket while other threads send through
 * sendMsgBySocket. close sets the flag and closes the socket, which ends the receive loop and
 * makes later sends return without sending.
 */
package jeez.pms.chat.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import jeez.pms.common.ServiceHelper;

/**
 * The live channel of the chat: UDP datagrams to and from the host of the PMS service address,
 * port {@link #PORT}. Notices the caller sends are "NN|field;field;..." texts; each datagram
 * received is broadcast as "receivemsg" with the text in "noticebysocket".
 */
public class UdpClient {

    public static final int PORT = 9200;
    private static final String tag = "UdpClient";
    private final Context mContext;
    private DatagramSocket mSocket;
    private InetAddress mServer;
    /**
     * volatile so the receiving thread sees a close() made from another thread.
     */
    private volatile boolean mClosed;

    public UdpClient(Context context) {
        mContext = context;
    }

    /**
     * synchronized so concurrent first calls make only one socket. A missing URL or host raises
     * IOException, which the callers catch and log.
     */
    private synchronized DatagramSocket open() throws IOException {
        if (mSocket == null) {
            String url = ServiceHelper.getServiceUrl(mContext);
            String host = url == null ? null : Uri.parse(url).getHost();
            if (host == null) {
                throw new IOException("no server address");
            }
            mServer = InetAddress.getByName(host);
            mSocket = new DatagramSocket();
        }
        return mSocket;
    }

    public void sendMsgBySocket(String msg) {
        if (mClosed) {
            return;
        }
        try {
            byte[] data = msg.getBytes("UTF-8");
            // mServer is read after open(), so it is set by then.
            open().send(new DatagramPacket(data, data.length, mServer, PORT));
        } catch (IOException e) {
            Log.e(tag, "send: " + e);
        }
    }

    /** Blocks, broadcasting what arrives, until {@link #close()}. */
    public void receiveBySocket() {
        // One buffer serves every packet, and each packet is copied into a String before the next
        // receive. A datagram longer than 64 KB is cut to the buffer size.
        byte[] buffer = new byte[64 * 1024];
        try {
            DatagramSocket socket = open();
            while (!mClosed) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                // close() makes this blocking call throw; the catch then logs nothing because
                // mClosed is set.
                socket.receive(packet);
                Intent intent = new Intent("receivemsg");
                intent.setPackage(mContext.getPackageName());
                intent.putExtra("noticebysocket", new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
                mContext.sendBroadcast(intent);
            }
        } catch (IOException e) {
            if (!mClosed) {
                Log.e(tag, "receive: " + e);
            }
        }
    }

    public synchronized void close() {
        mClosed = true;
        if (mSocket != null) {
            mSocket.close();
        }
    }
}
