/*
 * Shows a month grid of scheduled calendar items plus per-day notes and closures, with a second
 * full-screen list mode for one day, reached by a 3D flip. Month navigation, the filter menu, the
 * Today item and a detail-screen result all funnel into loadCalendarItems, which starts a
 * daily-event request and a calendar-item request together. When the calendar items arrive, the
 * callback waits briefly for the daily events, pushes both into the CalendarView and then calls
 * bindCalendarItemList. bindCalendarItemList reads the view's current date and fills whichever
 * list is showing, so isShowGrid, filterOpt and dailyEventList are state shared by these paths.
 */
package com.cyvetro.parentportal2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cyvetro.parentportal2.animations.Flip3DAnimation;
import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.GetCalendarEventTask;
import com.cyvetro.parentportal2.asynctasks.GetDailyEventTask;
import com.cyvetro.parentportal2.customcontrols.CalendarView;
import com.cyvetro.parentportal2.customcontrols.Cell;
import com.cyvetro.parentportal2.customcontrols.TextMarqueeView;
import com.cyvetro.parentportal2.entities.AccountHolder;
import com.cyvetro.parentportal2.entities.CalendarItem;
import com.cyvetro.parentportal2.entities.CalendarItemAdapter;
import com.cyvetro.parentportal2.entities.DailyEvent;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.LogUtils;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * Registered as the CalendarView's cell listener in initUIControls, so each cell tap arrives in
 * onTouch.
 */
public class CalendarActivity extends  BaseActivity implements  CalendarView.TKDCellTouchListener{

    final public static String MIME_TYPE = "vnd.android.cursor.dir/vnd.exina.android.calendar.date";
    /**
     * The menu ids are distinct powers of two; filterOpt stores the id of the chosen filter item
     * itself, so the filter checks compare against these ids.
     */
    final int MENU_ID_SWITCH = 1;
    final int MENU_ID_FILTER_ALL = 2;
    final int MENU_ID_FILTER_MY_CLASS = 4;
    final int MENU_ID_FILTER_ATTENDED_CLASS = 8;
    final int MENU_ID_FILTER = 16;
    final int MENU_ID_TODAY = 32;

    ListView listEvents;
    TextView textMonth;
    TextMarqueeView marqueeView;
    TextView textNote;
    View listHeaderView;
    CalendarView calendarView = null;
    MenuItem menuItemFilter;
    TextView mHit;
    boolean isShowGrid;

    /**
     * Rebuilt on every bind and set on whichever list is visible, so it only ever holds one day's
     * items.
     */
    CalendarItemAdapter calendarAdapter;
    /**
     * Created with the activity on the main thread, so its delayed runnables run there and may
     * touch views.
     */
    Handler mHandler = new Handler();
    /**
     * Holds one of the three filter ids; it decides which query arguments loadCalendarItems sends
     * and whether the detail screen gets the AttendedClass extra.
     */
    int filterOpt = MENU_ID_FILTER_ALL;

    /**
     * Day of month to select once the next load finishes, or -1 for none; set when a tapped cell
     * belongs to another month.
     */
    int selectedDateToReload = -1;

    private ViewSwitcher viewSwitcher;
    ListView listEventsFullMode;
    TextView textNoteDetail;

    /**
     * Filled by the daily-event callback and read by the calendar-item callback and getDailyEvent;
     * it is reset to an empty list at the start of each load.
     */
    List<DailyEvent> dailyEventList;
    /**
     * Tells the calendar-item callback whether the daily-event request has finished, whether it
     * succeeded or not.
     */
    boolean isFinishLoadingDailyEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_screen);

        activityName = CalendarActivity.class.getSimpleName();

        isShowGrid = true;
        initUIControls();

        // Without a connection no initial load is made and the grid stays empty until the user
        // navigates or picks a filter. The load is posted rather than called directly, so it runs
        // after onCreate returns.
        if (Utils.checkInternetConnection(this)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCalendarItems(calendarView.getStartDate(), calendarView.getEndDate());
                }
            }, 10);
        }
    }

    /**
     * The order matters: textMonth is only looked up inside initNavigationControl, so that call
     * has to come before the month title is set below.
     */
    public void initUIControls() {
        super.initUIControls();

        marqueeView = (TextMarqueeView) findViewById(R.id.marqueeView);

        initNavigationControl();

        calendarView = (CalendarView) findViewById(R.id.calendar);
        calendarView.setOnCellTouchListener(this);

        textMonth.setText(DateUtils.getMonthString(calendarView.getMonth(), DateUtils.LENGTH_LONG) + " " + calendarView.getYear());

        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);

        listEvents = (ListView) findViewById(R.id.listEvents);
        listEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the header yields no CalendarItem, which is why the null check guards
                // the navigation.
                CalendarItem item = (CalendarItem) parent.getItemAtPosition(position);
                if (item != null) {
                    gotoCalendarItemDetailScreen(item);
                }
            }
        });

        // The header holds textNote, the day's note shown above the grid-mode list; it is added
        // before any adapter is set on listEvents.
        listHeaderView = getLayoutInflater().inflate(R.layout.calendar_list_item_header, null);
        textNote = (TextView)listHeaderView.findViewById(R.id.textNote);
        listEvents.addHeaderView(listHeaderView);

    }

    /**
     * Opens the detail screen with request code 909, the code onActivityResult checks before
     * reloading.
     */
    private void gotoCalendarItemDetailScreen(CalendarItem item) {
        Intent intent = new Intent(this, CalendarDetailActivity.class);
        // Only the attended-classes filter flags the intent; the other filters send just the item.
        if (filterOpt == MENU_ID_FILTER_ATTENDED_CLASS) {
            intent.putExtra("AttendedClass", true);
        }
        intent.putExtra("CalendarItem", item);
        startActivityForResult(intent, 909);

    }

    private void initNavigationControl() {
        Button button = (Button) findViewById(R.id.buttonPrevious);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In grid mode the arrows move a whole month and request its data; in list mode
                // they move one day and rebind from items already loaded, with no request.
                if (isShowGrid) {
                    calendarView.previousMonth();
                    textMonth.setText(DateUtils.getMonthString(calendarView.getMonth(), DateUtils.LENGTH_LONG) + " " + calendarView.getYear());
                    loadCalendarItems(calendarView.getStartDate(), calendarView.getEndDate());
                } else {
                    calendarView.previousDay();
                    textMonth.setText(Utils.dateToLongDateString(calendarView.getCurrentDate().getTime()));
                    bindCalendarItemList();
                }
            }
        });

        button = (Button) findViewById(R.id.buttonNext);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowGrid) {
                    calendarView.nextMonth();
                    textMonth.setText(DateUtils.getMonthString(calendarView.getMonth(), DateUtils.LENGTH_LONG) + " " + calendarView.getYear());
                    loadCalendarItems(calendarView.getStartDate(), calendarView.getEndDate());
                } else {
                    calendarView.nextDay();
                    textMonth.setText(Utils.dateToLongDateString(calendarView.getCurrentDate().getTime()));
                    bindCalendarItemList();
                }
            }
        });

        textMonth = (TextView) findViewById(R.id.textMonth);
    }

    /**
     * Picks a path from where the tapped cell falls. A cell in the shown month only rebinds the
     * list. A cell in another month moves the view one month that way, remembers the day, and
     * reloads, so the day gets selected once the data arrives.
     */
    public void onTouch(Cell cell) {
        int cellMonth = cell.getCellDate().getMonth();
        int currentMonth = calendarView.getMonth();

        // Date.getYear counts from 1900, so 1900 is added to compare with the view's full year.
        int cellYear = cell.getCellDate().getYear() + 1900;
        int currentYear = calendarView.getYear();

        // Years are compared before months. With January shown, a tapped cell from December of the
        // previous year has the higher month number, so comparing months alone would move forward
        // a month instead of back.
        if (cellYear < currentYear) {
            selectedDateToReload = cell.getCellDate().getDate();
            calendarView.previousMonth();
            textMonth.setText(DateUtils.getMonthString(calendarView.getMonth(), DateUtils.LENGTH_LONG) + " " + calendarView.getYear());
            loadCalendarItems(calendarView.getStartDate(), calendarView.getEndDate());
        } else if (cellYear > currentYear) {
            selectedDateToReload = cell.getCellDate().getDate();
            calendarView.nextMonth();
            textMonth.setText(DateUtils.getMonthString(calendarView.getMonth(), DateUtils.LENGTH_LONG) + " " + calendarView.getYear());
            loadCalendarItems(calendarView.getStartDate(), calendarView.getEndDate());
        } else if (cellMonth == currentMonth) {
            bindCalendarItemList();
        } else if (cellMonth > currentMonth) {
            selectedDateToReload = cell.getCellDate().getDate();
            calendarView.nextMonth();
            textMonth.setText(DateUtils.getMonthString(calendarView.getMonth(), DateUtils.LENGTH_LONG) + " " + calendarView.getYear());
            loadCalendarItems(calendarView.getStartDate(), calendarView.getEndDate());
        } else {
            selectedDateToReload = cell.getCellDate().getDate();
            calendarView.previousMonth();
            textMonth.setText(DateUtils.getMonthString(calendarView.getMonth(), DateUtils.LENGTH_LONG) + " " + calendarView.getYear());
            loadCalendarItems(calendarView.getStartDate(), calendarView.getEndDate());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!Utils.checkInternetConnection(this)) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Utils.checkInternetConnection(this)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScreenManager.putStatusOfActivity(activityName, true);
                }
            }, 10);
        }

        ScreenManager.putStatusOfActivity(activityName, true);

        // The marquee starts one second after resume, and it is stopped again in onPause.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                marqueeView.startRunning();
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        // The marquee is stopped before the base pause runs, and the screen status is marked
        // inactive afterwards.
        marqueeView.stopRunning();
        super.onPause();
        ScreenManager.putStatusOfActivity(activityName, false);
    }

    /**
     * Starts two requests for the same date range, daily events and calendar items, and shares
     * their results through dailyEventList and isFinishLoadingDailyEvent. Nothing is rebound until
     * the calendar-item callback runs.
     */
    private void loadCalendarItems(Date startDate, Date endDate) {
        // With the attended-classes filter and no account holder, user or children, nothing is
        // requested and the grid keeps the items it already has.
        if (filterOpt == MENU_ID_FILTER_ATTENDED_CLASS) {
            AccountHolder accountHolder = DataHelper.getAccountHolder();
            if (accountHolder == null || accountHolder.getUser() == null || accountHolder.getUser().getChildren().size() == 0)
                return;
        }

        String studentIdList = null;
        String accountHolderId = null;

        // Resetting both fields before either request starts keeps an earlier load's daily events
        // from being shown with the new range.
        isFinishLoadingDailyEvent = false;
        dailyEventList = new ArrayList<>();

        executeTask(new GetDailyEventTask<String>(), new APITask.APITaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(APIResult apiResult) {
                if (apiResult.isSuccess()) {
                    dailyEventList = (List<DailyEvent>) apiResult.getResultObject();
                }
                // Set even when the request fails, so the calendar-item callback stops waiting and
                // binds with the empty list.
                isFinishLoadingDailyEvent = true;
            }

            @Override
            public void onError() {

            }
        }, null,"", DataHelper.getStudioIdOnRef(), Utils.dateToStringWithTimezone(startDate), Utils.dateToStringWithTimezone(endDate));

        // With the All filter both ids stay null. My classes sends the account holder id; attended
        // classes sends the student progress id list. The check at the top has already returned
        // when the account holder is null.
        if (filterOpt == MENU_ID_FILTER_MY_CLASS) {
            accountHolderId = DataHelper.getAccountHolderIdOnRef();
        }else if (filterOpt == MENU_ID_FILTER_ATTENDED_CLASS) {
            studentIdList = DataHelper.getAccountHolder().getStudentProgressIdList();
            Logger.getAnonymousLogger().info("debug studentIdList = " + studentIdList);
        }

        executeTask(new GetCalendarEventTask<String>(), new APITask.APITaskListener() {
            // Retry counter for this load only; each call builds a new listener, so it starts at
            // zero every time.
            int waits;

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(final APIResult apiResult) {
                if (apiResult.isSuccess()) {
                    List<CalendarItem> result = (List<CalendarItem>) apiResult.getResultObject();
                    LogUtils.i("number of calendar items returned  - " + result.size());

                    // Wait up to one second for the daily events to arrive, looking again every
                    // 100 ms without blocking the UI thread, which delivers them
                    if (!isFinishLoadingDailyEvent && ++waits <= 10) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onPostExecute(apiResult);
                            }
                        }, 100);
                        return;
                    }

                    // After at most ten retries of 100 ms each, about one second, the items are
                    // bound even if the daily events never arrived.
                    calendarView.bindCalendarItems(result, dailyEventList);
                    // The day remembered by onTouch is applied to the newly loaded month, then the
                    // grid is redrawn and the marker cleared to -1.
                    if (selectedDateToReload > 0) {
                        calendarView.getCurrentDate().set(Calendar.DATE, selectedDateToReload);
                        calendarView.invalidate();
                        selectedDateToReload = -1;
                    }
                    bindCalendarItemList();
                } else {
                    // On failure the grid and list keep their previous contents.
                    displayServiceErrorMessage(apiResult);
                }
            }

            @Override
            public void onError() {

            }
        }, null, activityName, DataHelper.getStudioIdOnRef(), accountHolderId, Utils.dateToStringWithTimezone(startDate), Utils.dateToStringWithTimezone(endDate), studentIdList);
    }

    /**
     * Returns the first event whose year, month and day match dateGet, ignoring time of day, or
     * null when none matches or the list is null or empty.
     */
    private DailyEvent getDailyEvent(Date dateGet){
        if(dailyEventList == null || dailyEventList.size() == 0){
            return null;
        }

        DailyEvent dailyEvent = null;

        for(DailyEvent item : dailyEventList){
            if(item.getEventDate().getYear() == dateGet.getYear()
                    && item.getEventDate().getMonth() == dateGet.getMonth()
                    && item.getEventDate().getDate() == dateGet.getDate()){
                dailyEvent = item;
                break;
            }
        }

        return dailyEvent;
    }

    /**
     * Fills the visible list for calendarView's current date: the day's items come from the view's
     * map, and the day's daily event decides the note and whether the day is closed.
     */
    private void bindCalendarItemList() {
        // The map from the view is keyed by the short date string of each day, so the key has to
        // use the same format.
        String key = Utils.dateToShortDateString(calendarView.getCurrentDate().getTime());
        List<CalendarItem> items = calendarView.getCalendarItems().get(key);

            // textNoteDetail exists only after the full list view has been inflated, so it stays
            // null until the first switch to list mode.
            if(textNoteDetail != null){
                textNoteDetail.setVisibility(View.GONE);
            }


        DailyEvent dailyEvent = getDailyEvent(calendarView.getCurrentDate().getTime());
        boolean isClosedDailyEvent = false;

        // The header note is hidden by default and is shown only for an open day that has a note;
        // a closed day passes its close note to the adapter.
        textNote.setVisibility(View.GONE);

        if(dailyEvent != null){
            if(dailyEvent.getIsClosed()){
                isClosedDailyEvent = true;
            }else if(dailyEvent.getHasNote()){
                textNote.setText(dailyEvent.getNote());
                textNote.setVisibility(View.VISIBLE);

                if(textNoteDetail != null){
                    textNoteDetail.setVisibility(View.VISIBLE);
                    textNoteDetail.setText(dailyEvent.getNote());
                }
            }
        }

        // Keep only items whose schedule has a name
        List<CalendarItem> newItems = new ArrayList<CalendarItem>();
        // A day with no entry in the map gives a null list, which leaves newItems empty.
        if(items!=null)
            for(int i=0; i<items.size(); i++)
            {
                if (items.get(i).getPublicScheduleItem().getName()!=null)
                    newItems.add(items.get(i));
            }


            String closeNote = "";
            String note = "";
            if(dailyEvent != null){
                closeNote = dailyEvent.getCloseNote();
                note = dailyEvent.getNote();
            }

            // The boolean tells the adapter which mode it serves; the grid binds to listEvents and
            // list mode to listEventsFullMode.
            if (isShowGrid) {
                calendarAdapter = new CalendarItemAdapter(this, newItems, false, isClosedDailyEvent, closeNote, note);
                listEvents.setAdapter(calendarAdapter);
            } else {
                calendarAdapter = new CalendarItemAdapter(this, newItems, true, isClosedDailyEvent, closeNote, note);
                listEventsFullMode.setAdapter(calendarAdapter);
            }
            setCalendarNavigationTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ID_TODAY, Menu.NONE, "Today").setIcon(R.drawable.button_calendar_today).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        SubMenu submenu = menu.addSubMenu(Menu.NONE, MENU_ID_FILTER, Menu.NONE, "Filter");
        submenu.add(Menu.NONE, MENU_ID_FILTER_ALL, Menu.NONE, getString(R.string.title_sub_menu_calendar_all));
        submenu.add(Menu.NONE, MENU_ID_FILTER_MY_CLASS, Menu.NONE, getString(R.string.title_sub_menu_calendar_my_classes));
        submenu.add(Menu.NONE, MENU_ID_FILTER_ATTENDED_CLASS, Menu.NONE, getString(R.string.title_sub_menu_calendar_attended_classes));

        // The filter's submenu item is kept so its icon can change to show the active filter.
        menuItemFilter = submenu.getItem();
        menuItemFilter.setIcon(R.drawable.button_calendar_filter_all);
        menuItemFilter.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);


        menu.add(Menu.NONE, MENU_ID_SWITCH, Menu.NONE, "Switch").setIcon(R.drawable.button_calendar_list).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // toggleViews runs before isShowGrid is flipped, so it picks the flip direction from
            // the old mode. displaySwitchChildView runs when the animation ends, after the flip,
            // so it shows the new mode. The icon set here shows the mode one can switch back to.
            case MENU_ID_SWITCH:
                if (isShowGrid) {
                    menuItem.setIcon(R.drawable.button_calendar_grid);
                } else {
                    menuItem.setIcon(R.drawable.button_calendar_list);
                }
                toggleViews();
                isShowGrid = !isShowGrid;
                break;
            case MENU_ID_FILTER_ALL:
                menuItemFilter.setIcon(R.drawable.button_calendar_filter_all);
                filterOpt = MENU_ID_FILTER_ALL;
                loadCalendarItems(calendarView.getStartDate(), calendarView.getEndDate());
                break;
            case MENU_ID_FILTER_MY_CLASS:
                menuItemFilter.setIcon(R.drawable.button_calendar_filter_my_class);
                filterOpt = MENU_ID_FILTER_MY_CLASS;
                loadCalendarItems(calendarView.getStartDate(), calendarView.getEndDate());

                break;
            case MENU_ID_FILTER_ATTENDED_CLASS:
                menuItemFilter.setIcon(R.drawable.button_calendar_filter_attendance);
                filterOpt = MENU_ID_FILTER_ATTENDED_CLASS;
                loadCalendarItems(calendarView.getStartDate(), calendarView.getEndDate());
                break;
            // When goToday returns false, the current range is reloaded; otherwise no request is
            // made.
            case MENU_ID_TODAY:
                if (!calendarView.goToday()) {
                    loadCalendarItems(calendarView.getStartDate(), calendarView.getEndDate());
                }
                break;
        }
        return true;
    }

    /**
     * The full list view is built on the first switch only, when the switcher still has just the
     * grid child. The flip turns about the switcher's centre, and the visible child is swapped
     * only when the animation ends.
     */
    private void toggleViews() {
        marqueeView.stopRunning();
        if (viewSwitcher.getChildCount() == 1) {
            initFullListView();
        }
        final float centerX = viewSwitcher.getMeasuredWidth() / 2.0f;
        final float centerY = viewSwitcher.getMeasuredHeight() / 2.0f;
        Flip3DAnimation rotation;
        View currentView = viewSwitcher.getCurrentView();
        View nextView = viewSwitcher.getNextView();

        if (isShowGrid) {
            rotation = new Flip3DAnimation(currentView, nextView, centerX, centerY, true);
        } else {
            rotation = new Flip3DAnimation(nextView, currentView, centerX, centerY, false);
        }
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the finished animation before the child swap keeps it from staying
                // attached to the switcher.
                viewSwitcher.setAnimation(null);
                displaySwitchChildView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        viewSwitcher.startAnimation(rotation);
    }

    /**
     * Child 0 is the grid and child 1 the full list added by initFullListView; the list is rebound
     * because the adapter target depends on the mode.
     */
    private void displaySwitchChildView() {
        int pos = isShowGrid ? 0 : 1;
        viewSwitcher.setDisplayedChild(pos);
        marqueeView.startRunning();
        bindCalendarItemList();
    }

    /**
     * The grid shows the month and year, for example "March 2024"; list mode shows the long form
     * of the selected day.
     */
    private void setCalendarNavigationTitle() {
        if (isShowGrid) {
            textMonth.setText(DateUtils.getMonthString(calendarView.getMonth(), DateUtils.LENGTH_LONG) + " " + calendarView.getYear());
        } else {
            textMonth.setText(Utils.dateToLongDateString(calendarView.getCurrentDate().getTime()));
        }
    }

    /**
     * The inflated list's clicks go to the same detail screen as the grid-mode list.
     */
    private void initFullListView() {
        View rootView = View.inflate(this, R.layout.calendar_full_list_view, null);
        textNoteDetail = (TextView)rootView.findViewById(R.id.textNoteDetail);
        listEventsFullMode = (ListView) rootView.findViewById(R.id.listEventsFullMode);
        listEventsFullMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                CalendarItem item = (CalendarItem) adapterView.getItemAtPosition(pos);
                if (item != null) {
                    gotoCalendarItemDetailScreen(item);
                }
            }
        });
        viewSwitcher.addView(rootView);
    }

    // Back goes to the home screen
    @Override
    public void onBackPressed() {
        goHome();
    }

    // Reload the calendar when the detail screen reports a change
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK)
        {
            // Only results from the detail screen count, and only a true "result" extra triggers a
            // reload of the shown range.
            if (requestCode == 909)
            {
                if (data.getBooleanExtra("result", false))
                {
                    loadCalendarItems(calendarView.getStartDate(), calendarView.getEndDate());
                }

            }
        }

    }
}
