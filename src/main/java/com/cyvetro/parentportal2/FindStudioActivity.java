/*
 * Shows studios on a map around a chosen point and lets the user search the area currently in
 * view. On start, loadData centres the map on one of three points: a studio passed in the intent,
 * the studio held by DataHelper, or the device location. Each centring animation then calls
 * getRangeGeoPoint to capture the visible corners. It then calls getStudiosInBackground, which
 * reads those corners from a cache or the server, and drawMap places the pins. The
 * current-location, Go To and Show Me buttons move or re-search the map. The corner fields,
 * needDisplayLocation and the shared Constants.currentGeoPoint link these steps, so corners must
 * be computed before any search.
 */
package com.cyvetro.parentportal2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.GetGeoPointOfAddressTask;
import com.cyvetro.parentportal2.asynctasks.GetStudioTask;
import com.cyvetro.parentportal2.customcontrols.BalloonOverlay;
import com.cyvetro.parentportal2.customcontrols.MyMapView;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.Studio;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.LocationService;
import com.cyvetro.parentportal2.utils.LogUtils;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

//This map identifies studios nearby a specified location
public class FindStudioActivity extends MapBaseActivity {

    private MyMapView mapView;
    private TextView textTotal;
    private Button buttonGoto, buttonCurrentLocation, buttonShowMe;
    private Drawable studioPin, studioSelectedPin;
    /**
     * Sent as the first string argument of GetStudioTask, ahead of the four boundary coordinates.
     */
    private final int STUDIO_COUNT = 50;
    /**
     * Count shown in textTotal; the buttons reset it to 0 and hide the label until drawMap shows
     * the new count.
     */
    private int totalResults = 0;
    /**
     * Visible map corners set by getRangeGeoPoint; while either is null, getStudiosInBackground
     * clears the map and fetches nothing.
     */
    private GeoPoint topLeftGeoPoint, bottomRightGeoPoint;
    /**
     * Receives one point per studio drawn by drawStudioOnMapView; resetData empties it before each
     * new search.
     */
    private List<GeoPoint> geoPointsToAlignCenter = new ArrayList<>();
    private List<BalloonOverlay> listBalloon = new ArrayList<>();
    /**
     * needToReloadData starts true and is only ever cleared, by onActivityResult, so once cleared
     * every later start skips loadData.
     */
    private boolean needToReloadData = true, needDisplayLocation = true;

    /**
     * Static, so it outlives the instance; bindEvents assigns it, and loadData nulls it when the
     * screen opens on one given studio.
     */
    private static View.OnClickListener goToListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUIControls, because findViewById searches it.
        setContentView(R.layout.find_studio);
        // Used as the tag passed to dialogs and background tasks.
        activityName = FindStudioActivity.class.getSimpleName();
        initUIControls();
    }

    /**
     * initUIControls
     * <p>
     * This method is used to initialize UI controls
     */
    @Override
    public void initUIControls() {
        super.initUIControls();
        mapView = findViewById(R.id.mapView);
        buttonGoto = findViewById(R.id.buttonGoTo);
        buttonCurrentLocation = findViewById(R.id.buttonCurrentLocation);
        textTotal = findViewById(R.id.textTotal);
        buttonShowMe = findViewById(R.id.buttonShowMe);

        // Bound only after every view is found, since the listeners and the map setup use these
        // fields.
        bindEvents();
    }

    /**
     * Load all data
     */
    public void loadData() {
        // After a successful return from the detail screen this stays false, so the selected
        // studio drawn there is not wiped by a reload.
        if (!needToReloadData) return;

        // Gives initial corners for the current view; each animation callback below recomputes
        // them once the map has reached its new centre.
        getRangeGeoPoint();

        // The pins must be loaded before anything is drawn, because drawPoint, drawSelectedStudio
        // and the overlays all read these fields.
        studioPin = Utils.getMarker(R.drawable.ic_pin_studio, this);
        studioSelectedPin = Utils.getMarker(R.drawable.ic_pin_preferredstudio, this);

        Studio studio = null;

        if (this.getIntent().getExtras() != null) {
            // A studio passed in the intent under "Studio" takes precedence over the remembered
            // one and over device location.
            studio = (Studio) this.getIntent().getExtras().get("Studio");
        }

        if (studio == null) {
            if (DataHelper.getSelectedStudio() != null) {
                // Degrees times 1E6, truncated to int, give GeoPoint's microdegree units; for
                // example 40.7127 becomes 40712700.
                Double lat = DataHelper.getSelectedStudio().getLatitude() * 1E6;
                Double lng = DataHelper.getSelectedStudio().getLongitude() * 1E6;
                GeoPoint geoPoint = new GeoPoint(lat.intValue(), lng.intValue());
                // The search runs only after the animation ends, so the corners describe the map
                // at its new centre.
                mapView.getController().animateTo(geoPoint, new Runnable() {
                    @Override
                    public void run() {
                        getRangeGeoPoint();
                        getStudiosInBackground();
                    }
                });
            } else {
                //If never selected studio location before then display users current locaton
                new LocationService().getLocation(this, new LocationService.LocationResult() {
                    @Override
                    public void gotLocation(Location currentLocation) {
                        // With no fix, the last point in Constants.currentGeoPoint is used; if
                        // that is null too, no search runs and the map stays at its default view.
                        if (currentLocation == null) {
                            if (Constants.currentGeoPoint != null) {
                                mapView.getController().animateTo(Constants.currentGeoPoint, new Runnable() {
                                    @Override
                                    public void run() {
                                        getRangeGeoPoint();
                                        getStudiosInBackground();
                                    }
                                });
                            }
                        } else {
                            double geoLongitude = (currentLocation.getLongitude() * 1E6);
                            double geoLatitude = (currentLocation.getLatitude() * 1E6);
                            // Stored in the shared field so that drawMap can place the "your
                            // location" marker and a later failed fix can fall back to it.
                            Constants.currentGeoPoint = new GeoPoint((int) geoLatitude, (int) geoLongitude);

                            mapView.getController().animateTo(Constants.currentGeoPoint, new Runnable() {
                                @Override
                                public void run() {
                                    getRangeGeoPoint();
                                    getStudiosInBackground();
                                }
                            });
                        }
                    }
                });
            }
        } else {
            //If have selected a studio
            Double lat = studio.getLatitude() * 1E6;
            Double lng = studio.getLongitude() * 1E6;
            GeoPoint geoPoint = new GeoPoint(lat.intValue(), lng.intValue());
            // A final copy so the Runnable can use it.
            final Studio drawStudio = studio;
            mapView.getController().animateTo(geoPoint, new Runnable() {
                @Override
                public void run() {
                    getRangeGeoPoint();
                    // Only this studio is drawn; no area search runs.
                    drawSelectedStudio(drawStudio);
                }
            });

            // Hiding Go To and Show Me and dropping goToListener keeps this screen on the single
            // studio.
            buttonGoto.setVisibility(View.INVISIBLE);
            goToListener = null;
            buttonShowMe.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks this screen active in ScreenManager; onPause marks it inactive.
        ScreenManager.putStatusOfActivity(FindStudioActivity.class.getSimpleName(), true);

        // Without a connection the map keeps whatever it showed before, and nothing loads on this
        // start.
        if (!Utils.checkInternetConnection(this)) return;

        loadData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        ScreenManager.putStatusOfActivity(FindStudioActivity.class.getSimpleName(), true);
        Utils.checkInternetConnection(this);
        // Restores the zoom level that onPause saved.
        mapView.loadLatestMapZoom();
        super.onResume();
    }

    @Override
    protected void onPause() {
        ScreenManager.putStatusOfActivity(FindStudioActivity.class.getSimpleName(), false);
        // Saved before pausing so onResume can restore it.
        mapView.saveLatestMapZoom();
        mapView.hideZoomController();
        super.onPause();
    }

    /**
     * Invoked when the Activity has been stopped and is now being restarted.
     * Called after onStop() and immediately before onStart().
     */
    @Override
    protected void onRestart() {
        // Refreshes the map before onStart runs again, and so before loadData.
        Utils.refreshMapView(mapView, true);
        super.onRestart();
    }

    @Override
    public void onLowMemory() {
        LogUtils.w("OnLow memmory");
        super.onLowMemory();
    }

    /**
     * Event occur on return from StudioScreen
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e("RequestCode: " + requestCode + ", ResultCode: " + resultCode);
        // Only a successful return from the studio detail screen, launched by gotoStudioScreen, is
        // handled.
        if (requestCode == Constants.REQUEST_CODE_STUDIO_DETAIL && resultCode == Constants.RETURN_CODE_ACTION_SUCCESS) {
            needToReloadData = false;
            //Select a selected studio
            drawSelectedStudio(DataHelper.getSelectedStudio());

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void bindEvents() {
        // Sets the default map position before any location or data is known.
        mapView.setCenterAndZoomToDefault();
        mapView.setOnMovingListener(new MyMapView.MapMovingListener() {
            @Override
            public void onBeginMove() {
            }
        });

        buttonCurrentLocation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Utils.checkInternetConnection(FindStudioActivity.this)) return;
                Toast.makeText(FindStudioActivity.this, getString(R.string.message_waitingForLocation), Toast.LENGTH_LONG).show();
                // Every overlay, including pins and the location marker, is removed before the map
                // moves to the device location.
                mapView.getOverlays().clear();
                mapView.invalidate();
                Utils.hideAllBalloon(mapView, null);

                LocationService locationService = new LocationService();
                // The map was just cleared, so the next drawMap must add the location marker
                // again.
                needDisplayLocation = true;

                LocationService.LocationResult locationResult = new LocationService.LocationResult() {
                    @Override
                    public void gotLocation(final Location location) {
                        if (location != null) {
                            double longitude = (float) (location.getLongitude() * 1E6);
                            double latitude = (float) (location.getLatitude() * 1E6);
                            GeoPoint geoPoint = new GeoPoint((int) latitude, (int) longitude);
                            // Only moves the map; unlike the other animateTo calls, no search
                            // starts here, and the user presses Show Me to search.
                            mapView.getController().animateTo(geoPoint);
                        } else {
                            // The failure dialog is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.showMessageDialog(FindStudioActivity.this, "", getString(R.string.message_cantnotfoundyourlocation), activityName, null);
                                }
                            });
                        }

                        // The waiting screen is dismissed whether or not a location was found.
                        dismissWaitingScreen();
                    }
                };

                locationService.getLocation(FindStudioActivity.this, locationResult);
            }
        });

        // Behaves like Show Me but without the connection check; getGeoPointsInBackground calls it
        // after moving to a looked-up address.
        goToListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                totalResults = 0;
                // The count is reset and hidden until drawMap shows the new total.
                textTotal.setText(getString(R.string.label_find_location_total) + " " + totalResults);
                textTotal.setVisibility(View.INVISIBLE);
                getRangeGeoPoint();
                getStudiosInBackground();
            }
        };

        buttonGoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.checkInternetConnection(FindStudioActivity.this)) return;
                // goToListener is handed on so that the search runs once the typed address has
                // been resolved and the map has moved.
                showGoToDialog(mapView, goToListener, FindStudioActivity.class.getSimpleName());
            }
        });

        buttonShowMe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.checkInternetConnection(FindStudioActivity.this)) return;
                totalResults = 0;
                textTotal.setText(getString(R.string.label_find_location_total) + " " + totalResults);
                textTotal.setVisibility(View.INVISIBLE);
                // The corners are taken from the map as it stands now, so Show Me searches exactly
                // the area in view.
                getRangeGeoPoint();
                getStudiosInBackground();
            }
        });
    }

    /**
     * Get geo point range
     */
    public void getRangeGeoPoint() {
        //mapView bounds in pixels
        int top = mapView.getTop();
        int bottom = mapView.getBottom();
        int left = mapView.getLeft();
        int right = mapView.getRight();

        // The top-left pixel maps to the north-west corner and the bottom-right to the south-east;
        // the projection reflects the current view, so call this after the map has moved.
        topLeftGeoPoint = mapView.getProjection().fromPixels(left, top);
        bottomRightGeoPoint = mapView.getProjection().fromPixels(right, bottom);
    }

    @Override
    protected boolean isLocationDisplayed() {
        return super.isLocationDisplayed();
    }

    private void gotoStudioScreen(Studio studio) {
        // Stored before launching, so the detail screen and onActivityResult can read it through
        // DataHelper.
        DataHelper.setSelectedStudio(studio);
        //Screen to view detail of studio
        Intent studioIntent = new Intent(FindStudioActivity.this, StudioActivity.class);
        // The result comes back to onActivityResult with REQUEST_CODE_STUDIO_DETAIL.
        startActivityForResult(studioIntent, Constants.REQUEST_CODE_STUDIO_DETAIL);

    }

    /**
     * All studios share one overlay. drawPoint adds items in list order, so an item index equals
     * its index in listStudio, which the tap handlers rely on. An empty list adds no overlay at
     * all.
     */
    private void drawStudioOnMapView(final List<Studio> listStudio) {

        BalloonOverlay balloonOverlay = new BalloonOverlay(studioPin, mapView) {

            @Override
            protected boolean onBalloonTap(int index) {
                gotoStudioScreen(listStudio.get(index));
                return true;
            }

            @Override
            protected boolean onIndicatorTap(int index) {
                gotoStudioScreen(listStudio.get(index));
                return true;
            }

            @Override
            protected void changeMarker(int index) {
                // Clears the current item and gives the item at this index the plain studio pin.
                setCurrentItem(null);
                getItem(index).setMarker(studioPin);
            }

            @Override
            protected boolean onTap(int index) {
                return super.onTap(index);
            }
        };
        Studio studio;
        for (int i = 0; i < listStudio.size(); i++) {
            studio = listStudio.get(i);
            // One point per studio is gathered here, and drawPoint adds the matching marker.
            geoPointsToAlignCenter.add(Utils.getGeoPoint(studio.getLatitude(), studio.getLongitude()));
            drawPoint(balloonOverlay, studio);
            mapView.getOverlays().add(balloonOverlay);
            listBalloon.add(balloonOverlay);
        }
    }

    private void drawSelectedStudio(final Studio studio) {

        // A one-item overlay whose taps always open this studio, whatever index is reported.
        final BalloonOverlay balloonOverlay = new BalloonOverlay(studioPin, mapView) {

            @Override
            protected boolean onBalloonTap(int index) {
                gotoStudioScreen(studio);
                return true;
            }

            @Override
            protected boolean onIndicatorTap(int index) {
                gotoStudioScreen(studio);
                return true;
            }

            @Override
            protected void setBalloonTouchListener(int index) {
            }

            @Override
            protected boolean onTap(int index) {
                return super.onTap(index);
            }
        };

        // Clears the map, balloons and total first, so only this studio remains; drawMap is not
        // called, so no location marker is added.
        resetData();

        //Offset balloon indicator by the height of the selected marker
        balloonOverlay.setBalloonBottomOffset(studioSelectedPin.getIntrinsicHeight());

        //Geo point
        GeoPoint geoPoint = Utils.getGeoPoint(studio.getLatitude(), studio.getLongitude());

        OverlayItem item = new OverlayItem(geoPoint, studio.getName(), studio.getAddress());
        item.setMarker(studioSelectedPin);
        balloonOverlay.addOverlay(item);
        mapView.getOverlays().add(balloonOverlay);

        // The balloon opens once the map arrives; with one item, size() - 1 is index 0.
        mapView.getController().animateTo(item.getPoint(), new Runnable() {
            @Override
            public void run() {
                //Display balloon of the last item
                balloonOverlay.showBalloon(balloonOverlay.size() - 1);
            }
        });
        // The zoom is applied right away, while the animation is still running.
        mapView.getController().setZoom(13);
    }

    private void setTotal() {
        // A negative count is shown as 0.
        if (totalResults < 0) totalResults = 0;
        textTotal.setText(getString(R.string.label_find_location_total) + " " + totalResults);
        textTotal.setVisibility(View.VISIBLE);
    }

    private void setTotalResults(List<Studio> listStudio) {
        if (listStudio == null) {
            // A null list counts as zero results.
            totalResults = 0;
        } else {
            totalResults = listStudio.size();
        }
        setTotal();
    }

    public void drawPoint(BalloonOverlay balloonOverlay, final Studio studio) {
        //Geo point
        GeoPoint geoPoint = Utils.getGeoPoint(studio.getLatitude(), studio.getLongitude());

        // The marker is chosen on every draw, so whichever studio DataHelper holds as selected
        // gets the preferred pin without rebuilding the overlay.
        OverlayItem item = new OverlayItem(geoPoint, studio.getName(), studio.getAddress()) {
            @Override
            public Drawable getMarker(int stateBitset) {
                Drawable marker = studioPin;

                if (DataHelper.getSelectedStudio() != null) {
                    if (DataHelper.getSelectedStudio().getId().equals(studio.getId())) {
                        marker = studioSelectedPin;
                        // The drawables are shared by all items, so their state is reset on every
                        // call: selected for the match and 0 otherwise.
                        OverlayItem.setState(marker, OverlayItem.ITEM_STATE_SELECTED_MASK);
                    } else {
                        OverlayItem.setState(marker, 0);
                    }
                } else {
                    OverlayItem.setState(marker, 0);
                }

                return marker;
            }
        };

        //Add marker
        balloonOverlay.addOverlay(item);
    }

    public void resetData() {
        LogUtils.i("===>Clear all data of last request show stretch");
        // The map is about to be emptied, so the location marker is due again on the next drawMap.
        needDisplayLocation = true;
        // Removing the overlay list from itself empties it.
        mapView.getOverlays().removeAll(mapView.getOverlays());
        mapView.removeAllViews();
        mapView.postInvalidate();
        textTotal.setVisibility(View.INVISIBLE);
        listBalloon.clear();
        geoPointsToAlignCenter.clear();
    }

    public void getStudiosInBackground() {
        // The map is cleared even when the corners are missing and the method returns early.
        resetData();

        if (topLeftGeoPoint == null || bottomRightGeoPoint == null) return;

        // The cache key joins the four E6 coordinates of the visible corners with dashes, so each
        // exact viewport is fetched from the server once.
        final String keyCache = topLeftGeoPoint.getLatitudeE6() + "-"
                + topLeftGeoPoint.getLongitudeE6() + "-"
                + bottomRightGeoPoint.getLatitudeE6() + "-"
                + bottomRightGeoPoint.getLongitudeE6();
        // A cached list for the same viewport skips the network request.
        List<Studio> listCache = DataHelper.getStudioListFromCache(keyCache);

        if (listCache == null) {
            // The E6 integers become doubles and are divided by 1E6 below, so the request gets
            // degrees; for example 40800000 becomes "40.8".
            double geoLongitudeTopLeft = topLeftGeoPoint.getLongitudeE6();
            double geoLatitudeTopLeft = topLeftGeoPoint.getLatitudeE6();
            double geoLongitudeBottomRight = bottomRightGeoPoint.getLongitudeE6();
            double geoLatitudeBottomRight = bottomRightGeoPoint.getLatitudeE6();

            executeTask(new GetStudioTask<String>(), new APITask.APITaskListener() {
                @Override
                public void onPostExecute(APIResult result) {
                    // A failed request draws an empty map with total 0 and caches nothing, so the
                    // same viewport is tried again next time.
                    if (!result.isSuccess()) {
                        drawMap(new ArrayList<>());
                        return;
                    }

                    List<Studio> listStudio = (List<Studio>) result.getResultObject();
                    // Only successful results are cached, under the viewport key.
                    DataHelper.putStudioListToCache(keyCache, listStudio);
                    drawMap(listStudio);
                }

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onError() {

                }
            }, null, activityName, new String[]{String.valueOf(STUDIO_COUNT),
                    String.valueOf(geoLatitudeBottomRight / 1E6),
                    String.valueOf(geoLatitudeTopLeft / 1E6),
                    String.valueOf(geoLongitudeTopLeft / 1E6),
                    String.valueOf(geoLongitudeBottomRight / 1E6)
            });
        } else {
            drawMap(listCache);
        }
    }

    private void drawMap(List<Studio> listStudio) {
        // The total is updated first; the overlays are then cleared again before the pins are
        // drawn.
        setTotalResults(listStudio);
        mapView.getOverlays().clear();

        drawStudioOnMapView(listStudio);

        // The current location marker is drawn once per cleared map: displayCurrentLocation
        // clears the flag, and resetData and the location button, which clear the map, set it
        // again.
        if (needDisplayLocation && Constants.currentGeoPoint != null) {
            displayCurrentLocation(Constants.currentGeoPoint, "", getString(R.string.message_yourlocation));
        }

        mapView.postInvalidate();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the home screen instead of simply finishing this one.
        goHome();
    }

    /**
     * The mapView parameter hides the field; its context builds the dialog.
     */
    private void showGoToDialog(final MyMapView mapView, final OnClickListener showMeListener,
                                final String activityName) {
        final Context context = mapView.getContext();
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(context.getString(R.string.title_popup_location));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View myView = inflater.inflate(R.layout.gotolocation, null);
        dialog.setContentView(myView);
        dialog.show();

        final EditText location = myView.findViewById(R.id.location);
        final Button buttonGoto = myView.findViewById(R.id.buttonGoto);
        final Button buttonCancel = myView.findViewById(R.id.buttonCancel);

        buttonGoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before the lookup, and the trimmed text is sent even when it
                // is empty.
                dialog.dismiss();
                getGeoPointsInBackground(location.getText().toString().trim(), showMeListener);
            }
        });

        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void displayCurrentLocation(GeoPoint overlaypoint, String markerText, String markerSnippet) {
        // Clearing the flag stops drawMap from adding a second marker until the map is cleared
        // again.
        needDisplayLocation = false;
        // Add alternate overlay
        OverlayItem overlayitem = new OverlayItem(overlaypoint, markerText, markerSnippet);
        Drawable markerIcon = Utils.getMarker(R.drawable.solidspot, mapView.getContext());
        BalloonOverlay locationOverlay = new BalloonOverlay(markerIcon, mapView);
        locationOverlay.addOverlay(overlayitem);
        // The balloon sits the marker's height plus 2 pixels above the point.
        locationOverlay.setBalloonBottomOffset(markerIcon.getIntrinsicHeight() + 2);
        // Taps are disabled, so the marker only shows the point.
        locationOverlay.setEnableTap(false);
        mapView.getOverlays().add(locationOverlay);
        mapView.invalidate();
    }

    private void getGeoPointsInBackground(final String inputAddress, final OnClickListener showMeListener) {
        executeTask(new GetGeoPointOfAddressTask<String>(), new APITask.APITaskListener() {
            @Override
            public void onPostExecute(APIResult result) {
                if (result != null && result.isSuccess()) {
                    // The resolved address overwrites the shared location, so the next "your
                    // location" marker drawn by drawMap appears at this address.
                    Constants.currentGeoPoint = (GeoPoint) result.getResultObject();

                    mapView.getController().animateTo(Constants.currentGeoPoint, new Runnable() {
                        @Override
                        public void run() {
                            // Called with a null view; goToListener ignores its argument.
                            if (showMeListener != null)
                                showMeListener.onClick(null);
                        }
                    });
                } else {
                    // A null or failed result shows the same message as onError.
                    Utils.showMessageDialog(FindStudioActivity.this, "",
                            getString(R.string.message_cantnotfoundyourlocation), activityName, null);
                }
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onError() {
                Utils.showMessageDialog(FindStudioActivity.this, "",
                        getString(R.string.message_cantnotfoundyourlocation), activityName, null);
            }
        }, null, FindStudioActivity.class.getSimpleName(), new String[]{inputAddress});
    }
}
