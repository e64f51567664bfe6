/*
 * Holds one dated event as strings for day, month, time, title, description and location, and
 * hands it to the device calendar. getDay renders the day with its English ordinal suffix for
 * display. insertIntoCalendarApp parses the day, month and time strings into a start and end in
 * the current year. It picks an email, preferring an email-shaped account name on the device, and
 * starts a calendar insert activity. Serializable, so an Event can be passed whole between
 * components.
 */
package solrifen.e_campus.models;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.util.Patterns;

import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.utilities.Utilities;

import java.io.Serializable;
import java.util.Calendar;
import java.util.regex.Pattern;

public class Event implements Serializable {
    private String mDay;
    private String mDescription;
    private String mLocation;
    private String mMonth;
    private String mTime;
    private String mTitle;

    public Event(String day, String month, String time, String title, String description, String location) {
        mDay = day;
        mDescription = description;
        // The location is trimmed on entry, so getLocation never returns surrounding whitespace; a
        // null location throws NullPointerException here.
        mLocation = location.trim();
        mMonth = month;
        mTime = time;
        mTitle = title;
    }
    
    /**
     * Adds an English ordinal suffix to the day as written, e.g. "4" gives "4th", "22" gives "22nd"
     * and "23" gives "23rd": a day ending in 1, 2 or 3 takes "st", "nd" or "rd", except 11, 12 and
     * 13, which take "th". mDay must parse as an int, or this throws NumberFormatException.
     */
    public String getDay(){
        int day = Integer.parseInt(mDay);
        String postFix;
        // Parity narrows the choice: an even day can only end in 2 ("nd"), and an odd day only in
        // 1 ("st") or 3 ("rd"); every other case falls through to "th".
        if(day % 2 == 0){
            if(day > 9){
                // For a two-digit day, substring(1) leaves the last digit, e.g. "12" gives 2,
                // which the day != 12 check then sends to "th".
                int lastInt = Integer.parseInt(mDay.substring(1, mDay.length()));
                if(lastInt == 2 && day != 12){
                    postFix = "nd";
                }else{
                    postFix = "th";
                }
            }else{
                if(day == 2){
                    postFix = "nd";
                }else{
                    postFix = "th";
                }
            }
        }else{
            if(day > 9){
                // Same last-digit trick, e.g. "21" gives 1 and so "st", while "11" and "13" are
                // caught by their own checks and get "th".
                int lastInt = Integer.parseInt(mDay.substring(1, mDay.length()));
                if(lastInt == 1 && day != 11){
                    postFix = "st";
                }else if(lastInt == 3 && day != 13){
                    postFix = "rd";
                }else{
                    postFix = "th";
                }
            }else{
                if(day == 1){
                    postFix = "st";
                }else if(day == 3){
                    postFix = "rd";
                }else{
                    postFix = "th";
                }
            }
        }

        return mDay + postFix;
    }

    public String getMonth() {
        return mMonth;
    }

    public String getTime() {
        return mTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLocation() {
        return mLocation;
    }

    public void insertIntoCalendarApp(Context context){
        // The parsed month goes straight into Calendar's month field, which counts from 0 (January
        // is 0).
        int month = Integer.parseInt(mMonth);
        int day = Integer.parseInt(mDay);
        // mTime is in "HH:mm" form
        int hour = Integer.parseInt(mTime.substring(0, 2));
        // For "09:30" this gives hour 9 and min 30; index 2 is the colon and is skipped.
        int min = Integer.parseInt(mTime.substring(3, 5));

        Calendar startTime = Calendar.getInstance();
        // The five-argument set keeps the seconds and milliseconds of the current time from
        // getInstance, and the year is always the current one.
        startTime.set(startTime.get(Calendar.YEAR), month, day, hour, min);

        Calendar endTime = Calendar.getInstance();
        // The event is made to run from its start time to 23:59 on the same day.
        endTime.set(startTime.get(Calendar.YEAR), month, day, 23, 59);

        // The stored email is only a fallback and is kept only when no account name below looks
        // like an email.
        String email = new EcampusStateManager(context).getEmail();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        Account[] accounts = AccountManager.get(context).getAccounts();
        // Every matching account overwrites email, so the last email-shaped account name returned
        // wins.
        for(Account account : accounts){
            String accountName = account.name;
            if(emailPattern.matcher(accountName).matches()) {
                email = accountName;
            }
        }

        // ACTION_INSERT on the events URI opens an editor prefilled with these extras rather than
        // writing the event directly.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                .putExtra(CalendarContract.Events.TITLE, mTitle)
                .putExtra(CalendarContract.Events.DESCRIPTION, mDescription)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, mLocation)
                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
                .putExtra(CalendarContract.Events.EVENT_COLOR, Utilities.getColor())
                .putExtra(Intent.EXTRA_EMAIL, email);
        context.startActivity(intent);
    }
}
