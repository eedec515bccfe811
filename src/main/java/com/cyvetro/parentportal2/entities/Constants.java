/*
 * Gathers the app's shared constants: preference keys, activity request and result codes, API path
 * segments, date patterns, status code strings, broadcast action names and the enums used by
 * calendar, ring, test and progress data. The app mode is the only value here that is not fixed.
 * Its getter and setter pass straight through to DataHelper, and ConfigParams reads it to choose
 * server addresses. currentGeoPoint is a mutable static field shared across the whole process.
 */
package com.cyvetro.parentportal2.entities;

import com.google.android.maps.GeoPoint;
import com.cyvetro.parentportal2.utils.DataHelper;

public class Constants {

	public static enum MODE {
		DEVELOPMENT, STAGING, PRODUCTION
	}
	 
	/**
	 * Returns whatever DataHelper holds at call time, so a later setMode changes the result of
	 * every later ConfigParams lookup.
	 */
	public static Constants.MODE getMode() {
		return DataHelper.getModeOnRef();
	}

	public static void setMode(Constants.MODE mode) {
        DataHelper.setModeOnRef(mode);
	}

    /**
     * A single no-argument callback for passing an action to run when some event happens.
     */
    public interface OnListenerMethod {
        void onEvent ();
    }

    /**
     * Keys under which session and user values are saved in preferences. Renaming one means values
     * already saved under the old key are no longer found.
     */
    public static final String PREF_KEY_STUDIO_ID = "StudioId";
    public static final String PREF_KEY_SCHOOL_ID = "SchoolId";
    public static final String PREF_KEY_ACCOUNT_HOLDER_ID = "AccountHolderId";
    public static final String PREF_KEY_TOKEN = "Token";
    public static final String PREF_KEY_USER_ID = "UserID";
    public static final String PREF_KEY_USERNAME = "Username";
    public static final String PREF_KEY_LOGGED_EMAIL = "LoggedInEmail";
    public static final String PREF_KEY_IS_TRUEVIEW = "IsTrueView";
    public static final String PREF_KEY_APP_MODE = "Mode";
    public static final String PREF_KEY_CACHED_MAILING_LIST = "CachedMailingList";
    public static final String PREF_KEY_REMOTE_CHECKIN_VALUE = "remote_open_value";

    public static final String GOOGLE_MAP = "http://maps.google.com/maps?";
    /**
     * Not final, so any code may replace it, and every reader sees the latest assignment.
     */
    public static GeoPoint currentGeoPoint;

    /**
     * Request codes identify which started activity a result comes back from, so each value here
     * is distinct.
     */
    public static final int REQUEST_CODE_AUTHENTICATION = 1;
    public static final int SEND_MAIL_REQUEST_CODE = 2;
    public static final int REQUEST_CODE_EDIT_PROFILE = 3;
    public static final int REQUEST_CODE_STUDIO_DETAIL = 4;
    public static final int REQUEST_CODE_STUDENT_PROFILE = 5;

    /**
     * Result codes returned by activities. RETURN_CODE_ACTION_SUCCESS (200) lies in a separate
     * range from the two authentication codes.
     */
    public static final int RETURN_CODE_AUTHENTICATION_SKIP = 1024;
    public static final int RETURN_CODE_AUTHENTICATION_SUCCESS = 1025;
    public static final int RETURN_CODE_ACTION_SUCCESS = 200;

    /**
     * Path segments that each begin with a slash.
     */
    public static final String URL_AUTHENTICATION = "/api/Authen";
    public static final String URL_ACTIVITY = "/api/Activity";
    public static final String URL_CALENDAR = "/api/Calendar";
    public static final String URL_CONFIG = "/api/Config";
    public static final String URL_DAILY_ACTIVITY = "/api/DailyActivity";
    public static final String URL_REPORT = "/api/Report";
    public static final String URL_SCHEDULE = "/api/Schedule";
    public static final String URL_SCHOOL = "/api/School";
    public static final String URL_TEST = "/api/Test";
    public static final String URL_TOURNAMENT = "/api/Tournament";
    public static final String URL_TOURNAMENT_PHOTO = "/photo/tournament";
    public static final String URL_USER = "/api/User";
    public static final String URL_VIDEO_UPLOAD = "/video/upload";

    public static final String GET_USER_TYPE_EMAIL = "email";
    public static final String GET_USER_TYPE_PARENT = "parent";
    public static final String GET_USER_TYPE_STUDENT = "student";

    /**
     * SimpleDateFormat patterns. DATE_FORMAT includes a fractional-second field, and TIME_FORMAT
     * uses a 12-hour hour with an AM/PM marker, for example "02:05 PM".
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.S";
    public static final String TIME_FORMAT = "hh:mm a";

    public static final String DATE_FORMAT_SHORT_DATE = "yyyy-MM-dd";
    /**
     * Gives an abbreviated weekday, an abbreviated month, a two-digit day and a four-digit year.
     */
    public static final String DATE_FORMAT_LONG_DATE = "EEE, MMM dd, yyyy";

    /**
     * Status codes kept as strings, so they are compared with string equality. The API and TCP
     * sets share "200" and "400", so a value alone doesn't show which set it came from.
     */
    public static final String API_STATUS_OK = "200";
    public static final String API_STATUS_SUCCESS = "201";
    public static final String API_STATUS_UNSUCCESS = "400";
    public static final String API_STATUS_UNSUCCESS_401 = "401";
    public static final String API_STATUS_UNSUCCESS_403 = "403";
    public static final String API_STATUS_UNSUCCESS_503 = "503";
    public static final String TCP_STATUS_OK = "200";
    public static final String TCP_STATUS_LOST_CONNECTION = "202";
    public static final String TCP_STATUS_UNSUCCESS = "400";
    public static final String TCP_STATUS_NOT_EXIST_CONNECTION = "204";
    public static final String TCP_STATUS_CONNECTION_EXISTS = "208";

    public static final String ERROR_MESSAGE_EMAIL_ALREADY_EXISTS = "EMAIL_ALREADY_EXISTS";

    public static final String SD_CARD_PATH = ".OnMat";
    public static final String SD_CARD_SUB_FOLDER_USERS_IMAGE = "users";
    public static final String SD_CARD_SUB_FOLDER_STUDIOS_IMAGE = "studios";
    public static final String SD_CARD_SUB_FOLDER_AWARDS_IMAGE = "awards";

    public static final int IMAGE_MAX_SIZE = 1024;

    /**
     * Intent action names for broadcasts. A sender and a receiver match only when they use exactly
     * the same string.
     */
    public static final String connectionLostAction       = "com.cyvetro.parentportal.connectionLostAction";
    public static final String dataRetrievedAction        = "com.cyvetro.parentportal.dataRetrieved";
    public static final String noTCPConnectionAction      = "com.cyvetro.parentportal.noTCPConnectionAction";
    public static final String invalidCredentialsAction   = "com.cyvetro.parentportal.invalidCredentials";
    public static final String serverNotFoundAction       = "com.cyvetro.parentportal.serverNotFound";
    public static final String imageDownloadAction        = "com.cyvetro.parentportal.imageDownloaded";
    public static final String matchEventAction           = "com.cyvetro.parentportal.matchEventAction";

    public static final int ACTION_WIFI_SETTINGS_CODE                   = 1311;

    // MARK TDK Rings
    public enum TCP_REQUEST_TYPE {
        HELLO, EVENT, GOOD_BYE, MATCH_DETAIL_EVENTS
    }

    public enum RING_EVENT_TYPE {
        NONE, NEW_MATCH, MATCH_START, MATCH_END, ROUND_START, ROUND_END, ROUND_TIME, SCORE, ADJUST_SCORE, PENALTY, ADJUST_PENALTY, TIME_OUT, RESUME, ADJUST_TIME, WINNER
    }

    public enum MATCH_COMPETITOR_TYPE {
        RED, BLUE
    }

    public enum MATCH_COMPETITOR_GENDER {
        MALE, FEMALE
    }

    public enum MATCH_COMPETITOR_FLAG {
        NONE, BRA, CAN, ENG
    }

    public enum MATCH_SCORE_COLOR {
        RED, BLUE
    }

    public static enum TEST_RESULT {
        NONE, FAIL, PASS
    }

    /**
     * Produced by CalendarItem.setStatus from the codes "CAN", "CLO" and "MOV", with NORMAL as the
     * fallback.
     */
    public static enum CalendarItemStatus {
        NORMAL,
        CANCELLED,
        CLOSED,
        MOVED;
    }

    public static enum CalendarItemAltMode {
        NOA,
        RES,
        REP;
    }

    /**
     * The trailing comments give the meaning of each stage. ordinal() follows this declaration
     * order.
     */
    public static enum StudentProgressStatus {
        StudentProgressStatusBeginer,                       //beginer
        StudentProgressStatusAttendanceQualifiedWithoutPretestStarted,   //no promotion
        StudentProgressStatusAttendanceQualifiedWithPretestStarted,  //in pretest qualification
        StudentProgressStatusPretestStarted,            //in test preparation
        StudentProgressStatusPretestQualified,          //promotion ready
        StudentProgressStatusTestReady,                 //Test ready
        StudentProgressStatusTested;                    //Tested
    }

}
