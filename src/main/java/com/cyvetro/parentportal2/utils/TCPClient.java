/*
 * Keeps one TCP connection to a match-event server and turns its traffic into app-wide broadcasts.
 * run blocks on the calling thread: it connects, then loops reading frames made of a 2-byte '#'
 * marker, a 4-byte big-endian length and a UTF-8 payload. It splits payloads that hold several
 * events and broadcasts each parsed result with code 200. sendMessage writes the same frame format
 * on the shared socket from another thread, and stopClient clears the static mRun flag and closes
 * the streams to end the loop. Connection state reaches receivers as broadcasts: 208 connected,
 * 202 lost, 204 no connection yet.
 */
package com.cyvetro.parentportal2.utils;

import android.content.Intent;
import android.util.Log;

import com.cyvetro.parentportal2.asynctasks.TCPResult;
import com.cyvetro.parentportal2.entities.ConfigParams;
import com.cyvetro.parentportal2.handlers.MatchHandler;
import com.cyvetro.parentportal2.managers.PortalApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.logging.Logger;

public class TCPClient {

    /**
     * Defaults come from ConfigParams and port 4444 until setTCPServer or the three-argument
     * constructor replaces them.
     */
    public String SERVERIP = ConfigParams.getServerIP();
    public int SERVERPORT = 4444;
    private OnMessageReceived mMessageListener = null;
    /**
     * Static, so it is shared by all instances; run sets it and stopClient clears it to end the
     * read loop.
     */
    private static boolean mRun;
    private OutputStream writer;
    private InputStream reader;
    private Socket socket;
    private static TCPClient _instance;

    public TCPClient() {

    }
    public TCPClient(OnMessageReceived listener) {
        mMessageListener = listener;
    }
    public TCPClient(String ip, int port, OnMessageReceived listener) {
        mMessageListener = listener;
        SERVERIP = ip;
        SERVERPORT = port;
    }

    /**
     * Lazily created shared instance, the one SocketService holds.
     */
    public static TCPClient getInstance() {
        if (_instance == null) {
            _instance = new TCPClient();
        }
        return _instance;
    }

    public void setTCPServer(String ip, int port, OnMessageReceived listener) {
        mMessageListener = listener;
        SERVERIP = ip;
        SERVERPORT = port;
    }
    /**
     * Sends the message entered by client to the server
     *
     * @param message text entered by client
     */
    public boolean sendMessage(final String message) {
        boolean result = false;
        Log.i("TCP Client", "TCP Client C: Sending message..." + message);
        // writer is null until run has connected, so sending before any connection broadcasts code
        // 204 instead.
        if (writer == null) {
            sendNotExistTCPConnnection();
            return result;
        }

        //Check to ensure the socket isn't closed and its streams aren't shut down
        if (isLostConnection()) {
            sendLostTCPConnnection();
            return result;
        }

        try {
            // putChar writes the two bytes of '#' big-endian, then the payload's byte length goes
            // out as a 4-byte big-endian int, then the UTF-8 bytes. For example, "hi" becomes 2 +
            // 4 + 2 = 8 bytes. The length counts bytes, not characters.
            writer.write(ByteBuffer.allocate(2).putChar('#').array());
            byte[] payload = message.getBytes("UTF-8");
            writer.write(ByteBuffer.allocate(4).putInt(payload.length).array());
            writer.write(payload);
            writer.flush();

            result = true;
        } catch (IOException ex) {
            ex.printStackTrace();
            sendLostTCPConnnection();
            result = false;
        }

        return result;
    }

    /**
     * Close the connection and release the members
     */
    public void stopClient() {
        Log.e("TCP Client", "TCP Client C: Closing...");
        // Clearing mRun first makes the read loop stop at its next check; closing the socket also
        // makes a read in progress fail.
        mRun = false;
        if (socket == null) {
            return; // never connected, or already closed
        }

        try {
            writer.close();
            reader.close();
            socket.close();

            // Nulling the field makes isSocketAlive false and lets run's socket == own check tell
            // this close apart from a dropped connection.
            socket = null;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void run() {

        // Refuses a second connection while one is running; stopClient clears mRun, so a restart
        // gets through.
        if (mRun && isSocketAlive()) {
            return;
        }

        mRun = true;
        try {
            InetAddress serverAddr = InetAddress.getByName(SERVERIP);

            Log.i("TCP Client", "TCP Client: Connecting to server: " + SERVERIP + " at port: " + SERVERPORT);

            socket = new Socket(serverAddr, SERVERPORT);
            // Keeps this run's socket so the catch and finally act on it even if stopClient or a
            // new run has replaced the field.
            Socket own = socket;
            writer = socket.getOutputStream();
            reader = socket.getInputStream();

            try {
                while (mRun) {
                    // Sent before each frame is read, so receivers get code 208 once per loop
                    // pass, not only once per connection.
                    sendBroadcastServerConnected();

                    // skip input until the '#' start marker
                    byte[] msgBuffer;
                    // Reads two bytes at a time until they form '#'. End of stream here (-1)
                    // broadcasts 202 and returns, and the finally closes the socket.
                    do {
                        msgBuffer = new byte[2];
                        if (reader.read(msgBuffer) < 0) {
                            sendLostTCPConnnection();
                            return;
                        }
                    } while (ByteBuffer.wrap(msgBuffer).getChar() != '#');

                    byte[] messageSize = new byte[4];
                    reader.read(messageSize, 0, 4);
                    // For example, bytes 00 00 09 C4 give 2500, which the loop below reads in
                    // chunks of at most 1024, 1024 and 452 bytes.
                    int messageSizeInt = ByteBuffer.wrap(messageSize).getInt();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];

                    int read = 0;
                    while(read < messageSizeInt) {
                        int length = reader.read(buffer, 0, Math.min(buffer.length, messageSizeInt - read));

                        // A read of 0 or -1 stops early, and the shorter payload is still decoded
                        // and dispatched.
                        if (length <= 0) {
                            break;
                        }

                        baos.write(buffer, 0, length);
                        read += length;

                        if (read == messageSizeInt) {
                            break;
                        }
                    }
                    String serverMessage = new String(baos.toByteArray(),"UTF-8");
                    Logger.getAnonymousLogger().info("chuong response = " + serverMessage);
                    // A "Tournament is not exist" reply is parsed whole. A payload that starts
                    // with a MatchEnd or MatchStart event, or contains more than one {"type":"
                    // opening, is split by MatchHandler and each piece is broadcast. Anything else
                    // is parsed as one event.
                    if (serverMessage.indexOf("Tournament is not exist") >= 0) {
                        sendBroadcastMatchResponse(MatchHandler.parseTCPResponseInformation(serverMessage));
                    }
                    else if ((serverMessage.indexOf("{\"type\":\"MatchEnd\"") == 0) || (serverMessage.indexOf("{\"type\":\"MatchStart\"") == 0)) {
                        List<String> splitMatchEvent = MatchHandler.getEventStringList(serverMessage);
                        for (String split: splitMatchEvent) {
                            sendBroadcastMatchResponse(MatchHandler.parseTCPResponseInformation(split));
                        }
                    }

                    else if (serverMessage.indexOf("{\"type\":\"") != serverMessage.lastIndexOf("{\"type\":\"")) {
                        Logger.getAnonymousLogger().info("chuong response multiple events");
                        // the message contain more than 1 events.
                        List<String> splitMatchEvent = MatchHandler.getEventStringList(serverMessage);
                        for (String split: splitMatchEvent) {
                            sendBroadcastMatchResponse(MatchHandler.parseTCPResponseInformation(split));
                        }
                    }
                    else {
                        sendBroadcastMatchResponse(MatchHandler.parseTCPResponseInformation(serverMessage));
                    }
                    // The listener gets the raw, unsplit payload after the broadcasts.
                    if (mMessageListener != null) {
                        mMessageListener.messageReceived(serverMessage);
                        baos.flush();
                        baos.close();
                    }
                }
            } catch (Throwable e) {
                if (socket == own) { // not after stopClient or a restart
                    sendLostTCPConnnection();
                }
            } finally {
                own.close();
            }

        } catch (Exception e) {
            // Reached when resolving or connecting fails, or when closing own throws; the
            // one-second pause comes before the 202 broadcast.
            Log.e("TCP", "TCP Client C: Error connecting server", e);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            sendLostTCPConnnection();
        }
    }

    /**
     * True when the current target IP matches the configured default, ignoring case.
     */
    public boolean isConnectingToJibaServer() {
        return SERVERIP.equalsIgnoreCase(ConfigParams.getServerIP());
    }
    /**
     * Checks run in order, and only the first failed check is logged; sendMessage treats any true
     * result as a lost connection.
     */
    private boolean isLostConnection() {
        if (socket == null) {
            Log.e("TCP", "TCP Client C: null");
            return true;
        }
        else if (!socket.isConnected()) {
            Log.e("TCP", "TCP Client C: isConnected");
            return true;
        }
        else if (!socket.isBound()) {
            Log.e("TCP", "TCP Client C: isBound");
            return true;
        }
        else if (socket.isClosed()) {
            Log.e("TCP", "TCP Client C: isClosed");
            return true;
        }
        else if (socket.isInputShutdown()) {
            Log.e("TCP", "TCP Client C: InShutdown");
            return true;
        }
        else if (socket.isOutputShutdown()) {
            Log.e("TCP", "TCP Client C: OutShutdown");
            return true;
        }
        return false;
    }

    public boolean isSocketAlive() {
        // Socket.isConnected stays true after close, so this turns false only when no socket was
        // made or stopClient has nulled the field.
        return (socket != null) && socket.isConnected();
    }
    //Callback for messages received from the server
    public interface OnMessageReceived {
        void messageReceived(String message);
    }

    /**
     * Match broadcasts use code 200 and carry the parsed TCPResult as an extra next to its message
     * text.
     */
    private void sendBroadcastMatchResponse(TCPResult tcpResult){
        Intent broadcastResult = new Intent();
        broadcastResult.putExtra("code", "200");
        broadcastResult.putExtra("message", tcpResult.getMessage());
        broadcastResult.setAction("com.cyvetro.parentportal.matchEventAction");
        broadcastResult.putExtra("TCPResult", tcpResult);
        PortalApplication.getinstance().getApplicationContext().sendBroadcast(broadcastResult);
    }

    private void sendBroadcastServerConnected(){
        Log.i("TCP","TCP-Client-Connected");
        Intent broadcastResult = new Intent();
        broadcastResult.putExtra("code", "208");
        broadcastResult.setAction("com.cyvetro.parentportal.matchEventAction");
        broadcastResult.putExtra("message", "Server Connected");
        PortalApplication.getinstance().getApplicationContext().sendBroadcast(broadcastResult);
    }

    private void sendLostTCPConnnection(){
        Intent broadcastResult = new Intent();
        broadcastResult.putExtra("code", "202");
        broadcastResult.setAction("com.cyvetro.parentportal.connectionLostAction");
        PortalApplication.getinstance().getApplicationContext().sendBroadcast(broadcastResult);
    }

    private void sendNotExistTCPConnnection(){
        Intent broadcastResult = new Intent();
        broadcastResult.putExtra("code", "204");
        broadcastResult.setAction("com.cyvetro.parentportal.noTCPConnectionAction");
        PortalApplication.getinstance().getApplicationContext().sendBroadcast(broadcastResult);
    }
}
