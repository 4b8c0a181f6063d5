/*
 * Handles a reminder alarm broadcast. If the data source still reports the reminder as active, it
 * starts MyAlarmService with the foreground action and forwards reminderID as a string and movieID
 * as an int. Any failure is only logged.
 */
package zalvara.progressus.si;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
		try {
			// A missing or non-numeric "reminderID" string extra throws here and is caught below,
			// so no service starts.
			int reminderID=Integer.parseInt (intent.getStringExtra("reminderID"));
			Log.v("log_tag","Aktiviran opomnik "+Utils.getIntentIntValue("movieID", intent)+" / "+reminderID);
	        if (((App) context.getApplicationContext()).getDSObj().isReminderActive(reminderID)) {
		        Intent s =new Intent(context, MyAlarmService.class);
		        s.setAction("STARTFOREGROUND_ACTION");
		        Bundle mbundle = new Bundle();
		        // The ID is forwarded as a string because MyAlarmService parses it back with
		        // Integer.parseInt.
		        mbundle.putString("reminderID", Utils.getIntentStringValue("reminderID",intent));
		        mbundle.putInt("movieID", Utils.getIntentIntValue("movieID",intent));
		        s.putExtras(mbundle);
		        context.startService(s);
	        }
		} catch (Exception e) {
			Log.e("log_tag", "Error Myreciver "+e.toString());
		}
      
    }
}
