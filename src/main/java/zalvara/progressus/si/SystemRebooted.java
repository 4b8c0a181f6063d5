/*
 * On the boot-completed broadcast, reads the active reminders from the app's data source and
 * re-arms an alarm to MyReceiver for each one whose remind time is still ahead. Reminders whose
 * time has passed are collected and deleted after the cursor has been walked. Rows with an empty
 * or all-zero date, no time part, or a value that fails to parse are skipped, neither re-armed nor
 * deleted.
 */
package zalvara.progressus.si;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SystemRebooted extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action is ignored.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            // Set the alarm here.

            Cursor cursor;
            cursor = ((App) context.getApplicationContext()).getDSObj().getActiveReminders();
            if (cursor != null){
                ArrayList reminder_to_delete = new ArrayList();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                while (!cursor.isAfterLast()) {
                    long reminderID = cursor.getLong(cursor.getColumnIndex("_id"));
                    int movieID = cursor.getInt(cursor.getColumnIndex("movieID"));
                    String date = cursor.getString(cursor.getColumnIndex("remindDate"));
                    String[] dateBreak = date.split(" ");
                    // Splitting on a space must yield a non-empty time part; a date alone fails
                    // the "yyyy-MM-dd HH:mm" pattern.
                    if (date.length() > 0 && !date.contains("0000-00-00") && dateBreak.length > 1 && dateBreak[1].length() > 0) {

                        Date strDate = null;
                        try {
                            strDate = sdf.parse(date);
                        } catch (ParseException e) {
                            // The cursor must advance before continue, or the loop would read the
                            // same row forever.
                            cursor.moveToNext();
                            continue;
                        }

                        Calendar remindCalendar = Calendar.getInstance();
                        remindCalendar.setTimeInMillis(System.currentTimeMillis());
                        // setTime overrides the millis set just above, so the calendar ends up at
                        // the parsed remind time.
                        remindCalendar.setTime(strDate);
                        // The comparison is strict, so a reminder due this very minute counts as
                        // past and is deleted.
                        if (remindCalendar.getTime().after(Calendar.getInstance().getTime())) {
                            // izvedi
                            Intent intentR = new Intent(context.getApplicationContext(), MyReceiver.class);
                            Bundle b = new Bundle();
                            b.putString("reminderID", reminderID + "");
                            b.putInt("movieID", movieID);
                            intentR.putExtras(b);
                            // the reminder's id is the request code, as when it was set, so each reminder keeps its own alarm
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), (int) reminderID, intentR, PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager amR = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            // RTC does not wake a sleeping device; the alarm is delivered when the
                            // device next wakes.
                            amR.set(AlarmManager.RTC, remindCalendar.getTimeInMillis(), pendingIntent);
                            Log.i("log_tag", "Restoran opomnik reminderID=" + reminderID);

                        } else {
                            // Deletion waits until the walk ends.
                            reminder_to_delete.add(reminderID);
                        }
                    }
                    cursor.moveToNext();
                }
                // The raw list holds boxed Longs; toString then parseInt yields the int id that
                // deleteReminder takes.
                for (int k = 0; k < reminder_to_delete.size(); k++) {
                    ((App) context.getApplicationContext()).getDSObj().deleteReminder(Integer.parseInt(reminder_to_delete.get(k).toString()));
                }
                // The cursor is closed only after the deletions have run.
                cursor.close();
            }
            Log.e("log_tag", "Boot completed, reactivate reminders");
        }
    }
}
