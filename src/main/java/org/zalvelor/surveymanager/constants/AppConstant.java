/*
 * Static arrays, grouped interface constants and two clock helpers shared across the app.
 * Interface fields are implicitly public static final. The two arrays are public static, so their
 * elements can be reassigned at run time.
 */
package org.zalvelor.surveymanager.constants;

import java.util.Date;

public class AppConstant {
    /**
     * Month labels at indexes 0 to 11, the range Date.getMonth() returns. They are not all three
     * letters: "Jun" sits next to "July".
     */
    public static String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};
    /**
     * Day labels "1" to "31" at indexes 0 to 30, so day d is at index d - 1.
     */
    public static String[] date = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};

    public static String getSurveyName() {
        Date date = new Date();
        // Joins hour, minute, second, day of month, zero-based month and years since 1900, with no
        // padding or separators. For example, hour 9, minute 5, second 7, day 3, month index 2 and
        // year value 121 give "95732121", so the length of the result varies.
        return date.getHours() + "" + date.getMinutes() + "" + date.getSeconds() + "" + date.getDate() + "" + date.getMonth() + "" + date.getYear();
    }

    public static String getCurrentTime(){
        // Date.toString() formats in the device's default time zone.
        return new Date().toString();
    }

    public interface AppPrefrenceNames{
        String KEY = "key";
        String MAIL = "mail";
        String TOKEN = "token";
        String PROFILE = "profile";
    }

    public interface Mime{
        String DOCUMENT = "document";
        String IMAGE = "image";
        String AUDIO = "audio";
        String VIDEO = "video";
    }

    /**
     * The distinct codes 100 to 103 let a permission result be matched to the request that asked
     * for it.
     */
    public interface PERMISSION_REQ_CODE {
        int LOCATION_MANAGER = 100;
        int READ_WRITE = 101;
        int CAMERA = 102;
        int AUDIO = 103;
    }

    public interface QueType{
        String SUBJECTIVE = "Subjective";
        String MAP = "Map";
        String RANKING = "Rank";
        String RATING = "Rating";
        String CHECKBOX = "Checkbox";
        String RADIO = "Radio";
        String SIGN = "Signature";
        String CALENDAR = "Calendar";
        String CALENDARDATE = "CalendarWithDate";
        String AUDIO = "Audio";
        String VIDEO = "Video";
        String DOCUMENT = "Document";
        String TIME = "Time";
        String NATURAL_NUM_MAX = "NaturalNum";
        String Whole_Num_MAX = "WholeNum";
        String DECIMAL = "Decimal";
        String MOBILE_NUM_MAX10 = "MobileNumMAX10";
        String DROPDOWN = "Selected Dropdown";
        String REPEATER = "Repeater_QT";
        String PICTURE = "Picture Input";
        String SECTION_BREAK = "Break";
        String TEXTAREA = "TextArea";
        String EMOJI = "Emoji";
        String GEOIMAGE = "geoImage";
        String BUTTON = "Button";
    }

    /**
     * "S" is a prefix of "Sy", so telling saved from synced needs whole-string equality rather
     * than a prefix test.
     */
    public interface SURVEY_VAL{
        String DRAFT = "D";
        String SYNCED = "Sy";
        String SAVED = "S";
    }

    public interface SURVEY_TYPE{
        String VILLG_HEALTH = "VillageHealth";
        String VILLG_OVERALL = "VillageOverall";
        String ANGANWADI = "Anganwadi";
        String SCHOOL = "school";
        String HOUSEHOLD = "Household";
        String PRI = "Pri";

    }

    /**
     * A three-state flag: 0 and 1 mirror false and true, and 2 marks an edit state.
     */
    public interface FLAG_TYPE{
        int FALSE = 0;
        int TRUE = 1;
        int EDIT = 2;
    }

    public interface Constant {
        String S3BUCKET = "survey-manager";
        String S3_SYNC_TIME = "s3SyncTime";
        String PUBLIC_URL = "publicURL";
        String PHOTO_URL_KEY = "photoURL";
        int HTTP_TIMEOUT = 50000;
        String AUTO_REFRESH_KEY = "AutoRefreshState";
        String EVENT = "event";
        String BLOB_APP_PREF_NAME = "Blobs";
        int DOWNLOADER_CLEANUP_DAYS = 5;
        String TEMP_PICTURES = "SurveyManTempPictures";
        String CREATED_ON = "createdOn";
        String LAST_UPDATED_ON = "lastUpdatedOn";
        String SESSION_ID = "session_id";
        String ADMIN_ID = "adminID";
        String DOCUMENT_S3_FOLDER = "documents";
        String DOCUMENT_QT_PREFIX = "SMDQTv1";
        int IMAGE_THUMBNAIL_HEIGHT = 200;
        int IMAGE_THUMBNAIL_WIDTH = 200;
        String WEBP_EXT = ".webp";
        String TEMP_EXT = ".temp";
        String VERSIONS = "versions";
        String VERSION = "version";
        String QUESTIONNAIRE_DEFAULT_VERSION = "v0";
        String FORM_NAME = "Formname";
        String DATA = "data";
        String DATES = "dates";
        String MIME = "mime";
        String FILENAME = "filename";
        String RANGE_DELIMITER = "-";
        String FILEPATH = "filepath";
        String FILEPROVIDER_AUTHORITY = "com.ankaha.android.fileprovider";
        long MAX_DOCUMENT_FILESIZE = 10000000; /* 10MB */
        int REFRESH_SUCCESS = 0;
        int REFRESH_ERROR = 1;
        /**
         * Result codes for comparing a start with an end: -1 for an error, 1 when start comes
         * first, 2 when they are equal and 0 when start comes after.
         */
        int COMPARISON_ERROR = -1;
        int START_BEFORE_END = 1;
        int START_EQUAL_END = 2;
        int START_AFTER_END = 0;
        String QID = "qID";
        String SUB_QIDS = "subqID";
        String COUNT = "count";
        String STATUS = "status";

        /**
         * Time-period choices: 1 for all responses, 2 and 3 for the two fixed windows, and 4 for a
         * user-specified period.
         */
        int LAST__7_WEEKS = 2;
        int LAST_30_WEEKS = 3;
        int SPECIFY_TIME_PERIOD = 4;
        int ALL_RESPONSES = 1;
        int MAX_REPEATERS_ALLOWED = 50;
        int MIN_REPEATERS_ALLOWED = 1;
        int MIN_YEARS_LIMIT = 2;
        String VERSIONS_LIST = "versions_list";

        long DIFFERENCE_IN_MS = 10;
    }
}
