/*
 * Serves as the base for screens fed by the TCP connection held in PortalApplication. A receiver,
 * registered non-exported from onStart to onStop, gets match-event, connection-lost and
 * no-connection broadcasts. It routes each one by its "code" extra and by result type to
 * overridable hooks, whose default versions only log. Requests go out through sendHelloRequest and
 * sendMatchDetailEventRequest, which delegate to the application. isTryingReconnection is true
 * from the moment a reconnect is started until a connection-exists code arrives, and it is reset
 * on every start.
 */
package com.cyvetro.parentportal2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.cyvetro.parentportal2.asynctasks.TCPResult;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.Ring;
import com.cyvetro.parentportal2.entities.RingEvent;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.utils.LogUtils;

import java.util.List;

public class MatchBaseActivity extends BaseActivity {

    /**
     * Reset to false in onStart, set to true by tcpConnectionReconnecting, and cleared by
     * tcpConnectionDidConnect; overriding hooks can read it.
     */
    protected boolean isTryingReconnection;

    /**
     * Built in onCreate, registered in onStart and unregistered in onStop.
     */
    private BroadcastReceiver matchEventReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initMatchBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each start begins with no reconnect pending, even if one was in progress when the screen
        // stopped.
        isTryingReconnection = false;

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.cyvetro.parentportal.matchEventAction");
        intentFilter.addAction("com.cyvetro.parentportal.connectionLostAction");
        intentFilter.addAction("com.cyvetro.parentportal.noTCPConnectionAction");

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. ContextCompat applies
        // the flag across API levels.
        ContextCompat.registerReceiver(this, matchEventReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {

        super.onStop();

        // Runs after super.onStop and must stay paired with the registration in onStart.
        unregisterReceiver(matchEventReceiver);

    }

    @Override
    protected void onDestroy() {


        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initMatchBroadcastReceiver() {
        matchEventReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                // equals is called on this value, so every broadcast must carry a "code" extra.
                String code = intent.getStringExtra("code");

                LogUtils.i("TCP Client received = " + code);

                if (code.equals(Constants.TCP_STATUS_OK)) { // Data received
                    String message = intent.getStringExtra("message");

                    // The server text "Tournament is not exist", matched without regard to case,
                    // ends the wait without calling any hook.
                    if (message != null && message.equalsIgnoreCase("Tournament is not exist")) { // Tournament doesn't exist now
                        dismissWaitingScreen();
                        return;
                    }

                    TCPResult tcpResult = (TCPResult) intent.getSerializableExtra("TCPResult");

                    // A broadcast with no TCPResult payload is ignored.
                    if (tcpResult == null) return;

                    LogUtils.i("OnMatNow TCP Client received = " + tcpResult.type.toString());

                    if (tcpResult.getResultObject() != null) {
                        if (tcpResult.type == Constants.TCP_REQUEST_TYPE.HELLO) { // Ring List
                            // HELLO payloads are cast to List<Ring> unchecked, so the element type
                            // is not checked until the list is used.
                            List<Ring> ringList = (List<Ring>) tcpResult.getResultObject();

                            onHelloRequestReceived(ringList);
                        }
                        else if (tcpResult.type == Constants.TCP_REQUEST_TYPE.MATCH_DETAIL_EVENTS) {
                            List<Ring> ringList = (List<Ring>) tcpResult.getResultObject();

                            // Only the first ring is passed on. An empty list makes get(0) throw
                            // IndexOutOfBoundsException.
                            onMatchEventRequestReceived(ringList.get(0));
                        }
                        else if (tcpResult.type == Constants.TCP_REQUEST_TYPE.EVENT || ((RingEvent) tcpResult.getResultObject()).type != Constants.RING_EVENT_TYPE.ROUND_TIME) { // Ring Event, round timer events included: the screens set their clocks from them
                            Object obj = tcpResult.getResultObject();

                            // The payload is either a single RingEvent or, failing that, treated
                            // as a list of them.
                            if (obj instanceof RingEvent) {
                                RingEvent ringEvent = (RingEvent) obj;

                                onRingEventReceived(ringEvent);
                            }
                            else {
                                onMultipleRingEventReceived((List<RingEvent>) obj);
                            }
                        }
                    }
                }
                else if (code.equals(Constants.TCP_STATUS_LOST_CONNECTION) || code.equals(Constants.TCP_STATUS_NOT_EXIST_CONNECTION)) { // Connection is closed, refresh
                    LogUtils.i("OnMatNow TCP Client reconnecting");

                    // The Handler posts to the thread that created it, so the reconnect waits 1000
                    // ms. The flag is set, the reconnect is requested, and then the hook runs, so
                    // overrides see the reconnect already started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PortalApplication.getinstance().tcpConnectionLost = true;

                            PortalApplication.getinstance().tcpReconnect();

                            tcpConnectionReconnecting();
                        }
                    }, 1000);

                }
                else if (code.equals(Constants.TCP_STATUS_CONNECTION_EXISTS)) { // Connected with no reconnection
                    LogUtils.i("OnMatNow-TCP-Client connected");

                    // A connection-exists code ends any pending reconnect through this hook.
                    tcpConnectionDidConnect();
                }
                else { // No Connection
                    LogUtils.i("OnMatNow TCP Client no connection");

                    // Reached by any code not matched above.
                    noTcpConnectionAvailable();
                }
            }
        };
    }

    /**
     * Overrides that skip super leave isTryingReconnection false.
     */
    protected void tcpConnectionReconnecting() {
        isTryingReconnection = true;

        LogUtils.i("OnMatNow TCP Client tcpConnectionReconnecting");
    }

    protected void tcpConnectionDidConnect() {
        if (isTryingReconnection) {
            isTryingReconnection = false;
        }

        LogUtils.i("OnMatNow TCP Client tcpConnectionDidConnect");
    }

    protected void noTcpConnectionAvailable() {
        LogUtils.i("OnMatNow TCP Client noTcpConnectionAvailable");
    }

    protected void onHelloRequestReceived(List<Ring> ringList) {
        LogUtils.i("OnMatNow TCP Client received : ringlist = " + ringList.size());
    }

    protected void onMatchEventRequestReceived(Ring ring) {
        LogUtils.i("OnMatNow TCP Client received : ringID = " + ring.Id);
    }

    protected void onRingEventReceived(RingEvent ringEvent) {
        LogUtils.i("OnMatNow TCP Client received : ring event = " + ringEvent.type.toString());
    }

    protected void onMultipleRingEventReceived(List<RingEvent> ringEventList) {
        LogUtils.i("OnMatNow TCP Client received : ring event list size = " + ringEventList.size());
    }

    @Override
    protected void initUIControls() {

    }

    /**
     * Returns PortalApplication's boolean result unchanged.
     */
    public boolean sendHelloRequest(String eventId, String tournamentId) {
        return PortalApplication.getinstance().sendHelloRequest(eventId, tournamentId);
    }

    /**
     * Delegates the detail request for one ring and match number to PortalApplication, returning
     * its boolean unchanged.
     */
    public boolean sendMatchDetailEventRequest(String eventId, String tournamentId, String ringId, String matchNumber) {
        return PortalApplication.getinstance().sendMatchDetailEventRequest(eventId, tournamentId, ringId, matchNumber);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        LogUtils.i("onLowMemory ======>>>>>>");
    }

    @Override
    public void goHome() {
        Intent goHomeIntent = new Intent(this, HomeActivity.class);
        goHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goHomeIntent);

        finish();
    }

    /**
     * Unlike goHome, no CLEAR_TOP flag is set; this screen finishes after starting
     * TournamentsActivity.
     */
    public void goTournamentsHome() {
        Intent goHomeIntent = new Intent(this, TournamentsActivity.class);
        startActivity(goHomeIntent);

        finish();
    }
}
