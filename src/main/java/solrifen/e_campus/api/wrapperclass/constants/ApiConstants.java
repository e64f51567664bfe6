/*
 * Holds the shared strings used to build API requests and read responses. These are base URLs,
 * relative endpoint paths, JSON field names and HTTP header names. A few static fields also hold
 * process-wide JSON data and a flag. None of the fields is final, so any reassignment changes the
 * value seen by every later reader.
 */
package solrifen.e_campus.api.wrapperclass.constants;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiConstants {


    public static String MAIN_URL = "http://www.app.learning.example/api/v1/";
    /**
     * Base for the v2 paths, such as EXTRA_V2 and PUSH_NOTIFICATION_V2.
     */
    public static String MAIN_URL_V2 = "http://www.app.learning.example/api/v2/";



    //SEARCH
    public static String EXTRA_TOPICS = "extra/topics?";
    /**
     * A trailing "?" lets a query string be appended directly. ConnectToServer instead sends its
     * sign-in parameters in the POST body, leaving its URL ending in "?".
     */
    public static String EXTRA_SEARCH = "class/search?";


    //user Sign In
    public static String PASSWORD_FORGOT= "password/forgot?";
    public static String EXTRA = "extra/all?";

    public static String EXTRA_V2 = "content-provider?";

    /**
     * Fragments with a trailing slash, such as CLASS, join with ones that start with a slash, such
     * as TOPICS, once an id goes between them. For example, "class/" + "7" + "/topic?" gives
     * "class/7/topic?".
     */
    public static String CLASS = "class/";
    public static String CLASS_COURSE = "class/course/";
    public static String TOPICS = "/topic?";
    public static String COURSE_ = "/course?";

    public static String EXTRA_V2_ = "content-provider/";

    public static String EXTRA_PRACTICE = "class/practice?";

    //user Sign Up
    public static String SIGN_UP_URL = "user/add?";

    public static String UPDATE_INFO_URL="user/update?";
    public static String UPDATE_USER_PASSWORD_URL= "user/password/update?";
    public static String UPDATE_USERGROUP_URL= "user/group/update?";
    public static String UPDATE_USER_IMAGE_URL= "user/image/update?";
    public static String UPDATE_USER_IMAGE_URL_REMOVE= "user/image/remove?";



    public static String ADD_POST= "post/add?";

    public static String REPORT_POST= "post/report?";


    //get Event
    public static String EVENT = "event";

    //Get user
    public static String GETUSER =  "user/";

    //Get Courses
    public static String COURSES = "courses/all?";
    /**
     * Same value as COURSE_. TOPIC and TOPICS also share "/topic?".
     */
    public static String COURSES_V2 = "/course?";

    public static String GROUP = "group/";
    public static String TOPIC = "/topic?";

    public static String TOPIC_V2 = "group/course/";

    public static String TOPIC_ ="topic";
    public static String SUBTOPIC =  "group/topic/";
    public static String SUB_TOPIC= "/sub-topic";


    public static String PUSH_NOTIFICATION="user/register?";
    public static String PUSH_NOTIFICATION_V2="user/register/push?";

    public static String COMMENT_REPORT="/report?";

    public static String COMMENT_UPVOTE="/upvote?";
    public static String COMMENT_DOWNVOTE = "/downvote?";


    public static String GETEXTRACOURSES = "extra/courses?";
    /**
     * Same value as EXTRA_TOPICS.
     */
    public static String GET_EXTRA_TOPICS = "extra/topics?";

    /**
     * COMMENT_DELETE and POST_DELETE both hold "/delete?". COMMENT_UPDATE and POST_UPDATE_ both
     * hold "/update?". Only the name tells them apart.
     */
    public static String COMMENT_DELETE="/delete?";

    public static String POST_DELETE= "/delete?";
    public static String POST_UPDATE = "group/post/";
    public static String POST_UPDATE_= "/update?";
    public static String POST_REPORT= "/report?";
    public static String COMMENT_UPDATE= "/update?";

    ////////////////////////// add points

    public static String ADDPOINTS= "points";

    //GET COMMENTS
    public static String GET_COMMENT = "group/all?";

    public static String POST_COMMENT="comment/add?";

    //get Announcement
    public static String ANNOUNCEMENT = "announcement";

    public static String SEARCH = "group/search?";
    public static String POST ="post/all?";
    public static String GETPOST = "post/get?";
    public static String SUBSCRIBE = "class/subscribe?";
    public static String UNSUBSCRIBE = "extra/unsubscribe?";

    // URL keys

    public static String SIGN_UP_FNAME="first_name";
    public static String SIGN_UP_LNAME="last_name";

    /**
     * USERNAME and PASSWORD name the fields of the sign-in form body. USERNAME is also the key
     * read from the returned user object.
     */
    public static String USERNAME="username";
    public static String PASSWORD="password";
    public static String EMAIL="email";
    public static String GROUPID="group_id";

    //User SignIn
    public static String SIGN_IN_URL = "user/login?";

    /**
     * The sign-in response is read through these. MESSAGE and ERROR are top-level keys, and USER
     * names the nested profile object.
     */
    public static String MESSAGE = "message";
    public static String ERROR= "error";
    public static String PHONE_NUMBER = "phone_number";
    public static String CITY = "city";
    public static String USER = "user";
    public static String API_KEY = "api_key";
    public static String LOGIN_FNAME = "f_name";
    public static String LOGIN_LNAME = "l_name";
    public static String FULL_NAME = "full_name";
    public static String IMAGE_URL = "image_url";


    public static String USER_ID = "user_id";
    public static String PAGE_ID = "page";
    /**
     * An HTTP header name, like API_KEY_HEADER, and not a JSON key.
     */
    public static String X_ECAMPUS_ID="X-ECAMPUS-ID";

    public static String COUNTRY = "country";

    //user change password
    public static String OLD_PASSWORD =  "old_password";
    public static String NEW_PASSWORD =  "new_password";

    public static String POINTS ="points";
    public static String STUDENT = "student";
    /**
     * "grp_id" differs from GROUPID's "group_id". ConnectToServer reads this key from the student
     * object as a string and parses it to an int.
     */
    public static String GROUP_ID = "grp_id";
    public static String SEARCH_TEXT = "search_text";
    public static String CONTENT_TYPE = "content_type_id";
    public static String CONTENT_ID = "content_id";
    /**
     * Holds a path fragment. SUB_TOPIC_ID_JSON and CONTENT_ID both hold "content_id".
     */
    public static String SUB_TOPIC_ID = "group/content/";
    public static String SUB_TOPIC_ID_JSON = "content_id";
    public static String SUB_TOPIC_POST = "/post?";

    public static String RESOURCES = "resources"; // JSON ARRAY
    public static String CONTENTS = "content";
    public static String NAME = "name";
    /**
     * Static JSON holders start as null and are shared across the whole process, so an assignment
     * anywhere is visible to every reader.
     */
    public static JSONArray sJSONArrayMedia;
    public static JSONObject sJSONObjectDiscuss;
    public static JSONObject sJSONObjectRead;

    public static String POST_QUESTION = "post";
    public static String POST_ID = "post_id";
    public static String API_KEY_HEADER = "X-ECAMPUS-KEY";
    public static String COMMENTS = "comments";
    public static String COMMENT_ID = "comment_id";
    public static String COMMENT = "comment";
    public static String COMMENT_ = "group/comment/";
    public static String UP_VOTE = "up_vote";
    public static String DOWN_VOTE = "down_vote";
    public static String CREATED_AT = "created_at";
    public static String EVENTS = "events";
    public static String EVENT_NAME = "event_name";
    public static String EVENT_DETAILS = "details";
    public static String DATE = "date";
    public static String TIME = "time";
    public static String VENUE = "venue";
    public static String ERROR_CODE = "error_code";
    public static String PRACTICE = "group/practice?";
    public static String COURSE_CODE = "course_code";
    public static String COURSE_NAME = "course_name";
    public static String TOPIC_ID = "topic_id";
    public static String ANNOUNCEMENTS = "announcements";
    public static String ANNOUNCEMENT_ID = "announcement_id";
    public static String ANNOUNCEMENT_NAME = "announcement_name";
    /**
     * ANNOUNCEMENT_DETAILS equals EVENT_DETAILS, and ANNOUNCEMENT_DATE equals DATE.
     */
    public static String ANNOUNCEMENT_DETAILS = "details";
    public static String ANNOUNCEMENT_DATE = "date";
    /**
     * The only int constant. It is meant for numeric comparison rather than as a key.
     */
    public static int APIKEY_ERROR = 99;

    public static String EXTRA_TOPICS_CONTENTS = "extra_topics";

    public static String EXTRAS = "extras";
    public static String CONTENT_PROVIDERS="content_providers";
    public static String EXTRA_ = "extra";
    public static String CONTENT_PROVIDER_ID = "content_provider_id";
    public static String EXTRA_ID_JSON = "extra_id";
    public static String EXTRA_NAME = "name";
    public static String LINK_NAME = "link_name";
    public static String LOGO= "logo";
    public static String LOGO_URL = "logo_url";
    public static String DESCRIPTION= "description";

    public static String SUBSCRIPTION = "subscriptions";

    /**
     * Lowercasing runs once, when the class initializes, so EXTRA_CONTENT_ID holds
     * "extra_content_id".
     */
    public static String EXTRA_CONTENT_ID = "EXTRA_CONTENT_ID".toLowerCase();
    public static String EXTRA_CONTENT = "EXTRA_CONTENT".toLowerCase();
    public static String EXTRA_CONTENTS = "EXTRA_CONTENTS".toLowerCase();
    public static String TITLE = "title";
    public static String TEXT_CONTENT = "TEXT_CONTENT".toLowerCase();
    public static String ORDER = "ORDER".toLowerCase();
    public static String PUBLISHED = "PUBLISHED".toLowerCase();
    public static String CREATOR = "CREATOR".toLowerCase();
    /**
     * Already lowercase, so toLowerCase leaves "link_id" unchanged.
     */
    public static String LINK_ID = "link_id".toLowerCase();
    public static String SUB_TOPICS = "SUB_TOPICS".toLowerCase();
    public static String EXTRA_TOPICS_ ="topics";
    public static String CLASSES="classes";
    public static String COURSE="course";

    //key to get resource type

    public static String RESOURCE_TYPE = "RESOURCE_TYPE".toLowerCase();


    /**
     * A mutable static flag that starts as true and is shared by every class that reads
     * ApiConstants.
     */
    public static boolean mSearchAgain = true;





}
