/*
 * Keeps the app's small pieces of state, such as the login flag, profile fields, search and paging
 * flags, saved JSON and text, in one private SharedPreferences file. Every save method opens a
 * fresh editor, puts one key and calls apply(), so the value is readable at once while the disk
 * write happens in the background. Every getter reads one key with its own default, so a value
 * never saved comes back as that default instead of failing. Instances share data through the
 * file, not through fields, so managers created anywhere in the app see the same values.
 */
package solrifen.e_campus.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EcampusStateManager {

    /**
     * Opened once in the constructor and used by every getter and save method.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced by a new editor on each save; nothing is left pending between calls because each
     * save applies before returning.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Preference key strings; a value is only found again under the same string, so renaming a key
     * makes earlier saved values read back as the getter's default.
     */
    private static final String ADAPTER_POSITION = "a_position";
    private static final String EXTRAS = "extras";
    private static final String SUB_TOPIC = "sub_topic";
    private static final String SEARCH_ = "search";
    private static final String VIDEO_SEARCH = "video";
    private static final String EVENTS = "events_json";

    private static final String SEARCH_TEXT = "search_text";
    private static final String SEARCH_TEXT_ = "_search_text";

    private static final String USER_LOGGED_IN = "LOG_IN";
    private static final String EMAIL = "email";
    private static final String PHONENUMBER = "PHONENUMBER";
    private static final String PASSWORD = "password";
    private static final String USERNAME = "USERNAME";
    private static final String CITY = "CITY";
    /**
     * Country key comes from ApiConstants, so it follows any change to that constant.
     */
    private static final String COUNTRY = ApiConstants.COUNTRY;

    // scheme
    private static final String POINTS = "points";
    private static final String LOCAL_IMAGE = "local_image";
    private static final String GROUP = "group";

    //user
    private static final String FIRSTNAME = "first_name";
    private static final String SECONDNAME = "second_name";
    private static final String IMAGE_URL = "image_url";

    private static final String APIKEY = "api_key";
    private static final String USERID = "User_id";

    private static final String STUDENT_ID = "student_id";

    private static final String GET_USER = "get_user";
    private static final String GET_POINTS = "get_points";

    private static final String REPEAT_SEARCH = "repeat_search";

    private static final String TEXT_CONTENT = "text_content";

    public EcampusStateManager(Context context) {
        // The file name is the runtime simple class name, so a subclass would read and write a
        // separate file from this class.
        mSharedPreferences = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Writer for the GET_USER flag; the no-argument getUser() overload is its reader and returns
     * false until this has run.
     */
    public void getUser(boolean flag){
        mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(GET_USER, flag);
        mEditor.apply();
    }

    public void saveGetPoints(boolean flag) {
        mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(GET_POINTS, flag);
        mEditor.apply();
    }

    public boolean getUser(){
        return mSharedPreferences.getBoolean(GET_USER, false);
    }

    public boolean getUserPoints(){
        return  mSharedPreferences.getBoolean(GET_POINTS, false);
    }

    /**
     * The HashSet drops duplicates and order: {"3","3","5"} is stored as the set {"3","5"}.
     */
    public void saveExtras(String[] extras){
        mEditor = mSharedPreferences.edit();
        Set<String> extras_ = new HashSet<>();
        Collections.addAll(extras_, extras);
        mEditor.putStringSet(EXTRAS, extras_);
        mEditor.apply();
    }

    /**
     * Turns the stored strings back into integers; with no saved set the list is empty, and any
     * element that is not a decimal integer makes Integer.parseInt throw NumberFormatException.
     * Order follows the set's iteration, not the order given to saveExtras.
     */
    public List<Integer> getExtras(){
        Set<String> extras_ = mSharedPreferences.getStringSet(EXTRAS, null);

        List<Integer> mExtras = new ArrayList<>();

        if(extras_ != null) {
            for (String extra : extras_) {
                if (extra != null) {
                    mExtras.add(Integer.parseInt(extra));
                }
            }
        }
        return mExtras;
    }

    /**
     * Stored as text under SUB_TOPIC; the numeric id from saveSubtopic(int) uses a different key,
     * so the two never overwrite each other.
     */
    public void saveSubTopic(String subTopic){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(SUB_TOPIC, subTopic);
        mEditor.apply();
    }

    public void saveRepeatSearch(boolean repeat) {
        mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(REPEAT_SEARCH, repeat);
        mEditor.apply();
    }

    public boolean getRepeatSearch(){
        // Defaults to true, unlike the other flags here, so repeating stays on until
        // saveRepeatSearch(false) is called.
        return mSharedPreferences.getBoolean(REPEAT_SEARCH, true);
    }

    public String getSubTopic(){
        return mSharedPreferences.getString(SUB_TOPIC, "");
    }

    public void saveAdpaterPosition(int position){
        mEditor = mSharedPreferences.edit();
        mEditor.putInt(ADAPTER_POSITION, position);
        mEditor.apply();
    }

    public void SaveSearchState(boolean flag){
        mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(SEARCH_, flag);
        mEditor.apply();
    }

    public void SaveVideo(boolean flag){
        mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(VIDEO_SEARCH, flag);
        mEditor.apply();
    }

    public boolean getSearchState(){
        return mSharedPreferences.getBoolean(SEARCH_, false);
    }

    public boolean getVideoState(){
        return mSharedPreferences.getBoolean(VIDEO_SEARCH, false);
    }

    public int getAdapterPosition(){
        // Position 0 is returned when none was saved, so a first launch starts at the first item.
        return mSharedPreferences.getInt(ADAPTER_POSITION, 0);
    }

    /**
     * Stores the JSON text unparsed; getEventJSON returns an empty string, not null, when nothing
     * was saved.
     */
    public void saveJSON(String json){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(EVENTS, json);
        mEditor.apply();
    }

    public void saveTextContent(String text_content){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(TEXT_CONTENT, text_content);
        mEditor.apply();
    }

    public String getTextContent(){
        return mSharedPreferences.getString(TEXT_CONTENT, "");
    }

    public String getEventJSON(){
        return mSharedPreferences.getString(EVENTS, "");
    }

    public void saveSearchText_(String text){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(SEARCH_TEXT_, text);
        mEditor.apply();
    }

    public String getSearchText_(){
        return mSharedPreferences.getString(SEARCH_TEXT_, "");
    }

    public void saveUserLoginState(boolean state){
        mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(USER_LOGGED_IN, state);
        mEditor.apply();
    }

    public void savePassword(String password){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(PASSWORD, password);
        mEditor.apply();
    }

    /**
     * Int id stored under ApiConstants.SUB_TOPIC_ID; getSubtopicId returns 0 when none was saved.
     */
    public void saveSubtopic(int subTopicId) {
        mEditor = mSharedPreferences.edit();
        mEditor.putInt(ApiConstants.SUB_TOPIC_ID, subTopicId);
        mEditor.apply();
    }

    public int getSubtopicId(){
        return mSharedPreferences.getInt(ApiConstants.SUB_TOPIC_ID, 0);
    }

    public String getPassword(){
        return mSharedPreferences.getString(PASSWORD, "");
    }

    public void saveUserName(String username){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(USERNAME, username);
        mEditor.apply();
    }

    public void saveCity(String city){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(CITY, city);
        mEditor.apply();
    }

    public void savePoints(int points){
        mEditor = mSharedPreferences.edit();
        mEditor.putInt(POINTS, points);
        mEditor.apply();
    }

    public void saveImage(String imagePath){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(LOCAL_IMAGE, imagePath);
        mEditor.apply();
    }

    public String getImage(){
        return mSharedPreferences.getString(LOCAL_IMAGE, "");
    }

    public int getPoints(){
        return mSharedPreferences.getInt(POINTS, 0);
    }

    public void saveGroup(int group){
        mEditor = mSharedPreferences.edit();
        mEditor.putInt(GROUP, group);
        mEditor.apply();
    }

    public int getGroupId(){
        // Same value as getGroup(), including its name-to-number fallback.
        return getGroup();
    }

    public int getGroup(){

        try{
            // Returns 1 when no group was saved; getInt throws ClassCastException when the key
            // holds a String, which sends control to the name lookup below.
            return mSharedPreferences.getInt(GROUP, 1);

        }catch (Exception e){

            // the group is stored as a name rather than an id
            String group = mSharedPreferences.getString(GROUP, "");
            // The three known names map to 1, 2 and 3; any other name leaves the switch and
            // reaches the final return 0.
            switch (group){
                case "JHS":
                    return 1;
                case "SHS":
                    return 2;
                case "Tertiary":
                    return 3;
            }

        }
        return 0;


    }

    public void saveCountry(String country){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(COUNTRY, country);
        mEditor.apply();
    }

    public void saveFirstName(String firstName) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(FIRSTNAME, firstName);
        mEditor.apply();
    }

    public void saveLastName(String lastName) {
        mEditor = mSharedPreferences.edit();
        mEditor.putString(SECONDNAME, lastName);
        mEditor.apply();
    }

    public void saveApiKey(String key){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(APIKEY, key);
        mEditor.apply();
    }

    public String getFirstName(){
        // Placeholder text such as "first name" comes back when nothing was saved, so an empty
        // result means an empty string was actually stored.
        return mSharedPreferences.getString(FIRSTNAME, "first name");
    }

    public String getSecondName(){
        return mSharedPreferences.getString(SECONDNAME, "second name");
    }

    public String getCountry(){
        return mSharedPreferences.getString(COUNTRY, "country");
    }

    public void saveImageUrl(String url){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(IMAGE_URL, url);
        mEditor.apply();
    }

    public String getImageUrl(){
        // Unlike the other string getters this defaults to null, so callers get null rather than
        // placeholder text when no URL was saved.
        return mSharedPreferences.getString(IMAGE_URL, null);
    }

    public void saveUserId(String userId){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(USERID, userId);
        mEditor.apply();
    }

    public void saveEmail(String email){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(EMAIL, email);
        mEditor.apply();
    }

    public String getEmail(){
        return mSharedPreferences.getString(EMAIL, "e-mail");
    }

    public void savePhoneNumber(String phone_number){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(PHONENUMBER, phone_number);
        mEditor.apply();
    }

    public void saveStudentId(String studentId){
        mEditor = mSharedPreferences.edit();
        mEditor.putString(STUDENT_ID, studentId);
        mEditor.apply();
    }

    public boolean getUserLoginState(){
        // False until saveUserLoginState(true) has run.
        return mSharedPreferences.getBoolean(USER_LOGGED_IN, false);
    }

    public String getUsername(){
        return mSharedPreferences.getString(USERNAME, "username");
    }

    public String getPhoneNumber(){
        return mSharedPreferences.getString(PHONENUMBER, "phone number");
    }

    public String getCity(){
        return mSharedPreferences.getString(CITY, "city");
    }

    public String getApiKey(){
        // Empty string when no key was saved.
        return mSharedPreferences.getString(APIKEY, "");
    }

    public String getFullName(){
        // Joins the two names with one space; with neither saved it yields "first name second
        // name" from the defaults.
        return getFirstName()+" "+getSecondName();
    }

    public String getUserID() {
        return mSharedPreferences.getString(USERID, "");
    }

    public String getStudentId(){
        return mSharedPreferences.getString(STUDENT_ID, "");
    }
}
