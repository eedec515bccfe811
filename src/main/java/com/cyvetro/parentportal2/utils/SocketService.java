/*
 * Android service that holds the shared TCPClient and exposes it to same-process clients through
 * LocalBinder. setTCPServer points the client at a server and restarts it. The blocking
 * TCPClient.run then executes on an AsyncTask worker thread, while sendMessage forwards writes
 * from the caller's thread. START_STICKY asks the system to recreate the service after it is
 * killed, and onDestroy stops the client.
 */
package com.cyvetro.parentportal2.utils;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;

public class SocketService extends Service {
    private final IBinder myBinder = new LocalBinder();
    TCPClient mTcpClient = TCPClient.getInstance();
    @Override
    public IBinder onBind(Intent intent)
    {
        System.out.println("I am in Ibinder onBind method");
        return  myBinder;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("I am in on create");
    }
    public void IsBoundable(){
        System.out.println("I bind like butter");
    }

    public boolean sendMessage(String msg) {

        return mTcpClient.sendMessage(msg);
    }

    public boolean isConnectingToJibaServer() {
        return mTcpClient.isConnectingToJibaServer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        System.out.println("I am in on start");
        // A sticky restart can redeliver a null Intent, which this method never reads.
        return Service.START_STICKY;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        mTcpClient.stopClient();
    }
    /**
     * Setting the target alone does not affect an open socket; the restart closes it and
     * reconnects.
     */
    public void setTCPServer(String serverIP, int port, TCPClient.OnMessageReceived messageListener) {
        mTcpClient.setTCPServer(serverIP, port, messageListener);
        restartTCPConnection();
    }


    private void startTCPConnection() {
        APITask<String> apiTask = new APITask<String>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected APIResult doInBackground(String... strings) {
                // run blocks for the life of the connection, so this task holds a worker thread
                // until the socket closes.
                mTcpClient.run();
                return null;
            }

            @Override
            protected void onPostExecute(APIResult apiResult) {

            }
        };

        // From Honeycomb on, plain execute runs tasks one at a time on a serial executor, so the
        // thread pool keeps this long task from blocking other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            apiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        else{
            apiTask.execute("");
        }
    }

    // restart TCPClient
    public void restartTCPConnection() {
        // stopClient also clears the static run flag; without that, run would return at once while
        // the old socket is alive.
        if ((mTcpClient != null) && mTcpClient.isSocketAlive()) {
            mTcpClient.stopClient();
        }

        startTCPConnection();
    }

    public class LocalBinder extends Binder {
        public SocketService getService() {

            System.out.println("I am in Localbinder ");
            return SocketService.this;
        }
    }
}
