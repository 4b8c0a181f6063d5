/*
 * Posts a reminder notification for a movie when the service is started with the
 * "STARTFOREGROUND_ACTION" action and a positive "reminderID" string extra. It loads the
 * reminder's Movie through the application's data-source object and builds a notification whose
 * tap opens MainActivity with the reminder and movie IDs. The notification is posted under the
 * reminder ID, and the reminder is then deleted so it is not shown again. On API 26 and later a
 * high-importance channel is created first; older versions use the platform builder. Apart from a
 * null intent, each path ends with stopSelf(startId) and START_NOT_STICKY.
 */
package zalvara.progressus.si;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Random;

public class MyAlarmService extends Service {
	public MyAlarmService() {
	}
	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {	
			// A null intent is dropped before any action or extra is read.
			if (intent==null) return Service.START_NOT_STICKY;
			
			String action = intent.getAction();
	        // An intent without an action throws here, and the catch below logs it and still stops
	        // the service.
	        if(action.equals("STARTFOREGROUND_ACTION")) {
	        	// The ID arrives as a string extra, which MyReceiver supplies, and is parsed here.
	        	// Non-numeric text throws into the catch, and zero or negative IDs post nothing.
	        	int reminderID=Integer.parseInt(Utils.getIntentStringValue("reminderID", intent));
		        if (reminderID>0) {
		            Movie mMovie= ((App) this.getApplicationContext()).getDSObj().getReminderData(reminderID); 
		    		// A reminder that was deleted or already shown has no data, so nothing is
		    		// posted and the service stops.
		    		if (mMovie==null) { stopSelf(startId); return Service.START_NOT_STICKY; }
		    		String name=mMovie.name;
		    		int movieID=mMovie.movieID;
		    		
		    		Intent notificationIntent = new Intent(this.getApplicationContext(),  MainActivity.class);
		    		Bundle mbundle = new Bundle();
		    		mbundle.putInt("reminderID", reminderID);
		    		mbundle.putInt("movieID", movieID);
		    		notificationIntent.putExtras(mbundle);
		    		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		// A random request code keeps each reminder's PendingIntent distinct. With a
		    		// shared code, FLAG_UPDATE_CURRENT would overwrite the reminderID and movieID
		    		// extras of another pending reminder.
		    		PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), new Random().nextInt(),notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    	    		    	
		            Uri sounduri=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    		
		    		// Notification channels exist only from API 26, so only that branch uses them.
		    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
		    			String CHANNEL_ID="kino_01";
		    		    NotificationManager notificationManager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		    		    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Kino", NotificationManager.IMPORTANCE_HIGH);
		    		    // Creating the channel on every reminder is harmless, because a channel
		    		    // that already has this ID keeps its existing settings.
		    		    notificationManager.createNotificationChannel(channel);
		    		    NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext(),CHANNEL_ID);
		    		    Notification notification = builder.setSmallIcon(R.drawable.notify)
		    		            .setContentTitle(((App) this.getApplicationContext()).getString(R.string.reminder))
		    		            .setContentText(Html.fromHtml(name+" "+getString(R.string.movies_cinemas_menu1)+" "+mMovie.genres))
		    		            .setSubText(mMovie.youtube)
		    		            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon))
		    		            .setContentIntent(pendingIntent)
		    		            .setAutoCancel(true)
		    		            .setVibrate(new long[]{1000, 1000})
		    		            .setSound(sounduri)
		    		            .setLights(Color.BLUE,10,10)
		    		            .build();
		    		    // The reminder ID doubles as the notification ID, so posting the same
		    		    // reminder again replaces the notification instead of adding a second one.
		    		    notificationManager.notify(reminderID, notification);
		    			
		    		} else {
			    		Notification.Builder nb=new Notification.Builder(this.getApplicationContext());
			    		nb.setContentTitle(((App) this.getApplicationContext()).getString(R.string.reminder)); 
			    		nb.setContentText(Html.fromHtml(name+" "+getString(R.string.movies_cinemas_menu1)+" "+mMovie.genres));
			    		nb.setSubText(mMovie.youtube);
			    		nb.setSmallIcon(R.drawable.notify);
			    		nb.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon));
			    		nb.setContentIntent(pendingIntent);
			    		nb.setAutoCancel(true);
			    		nb.setVibrate(new long[]{1000, 1000});
			    		nb.setSound(sounduri);
			    		nb.setLights(Color.BLUE, 10, 10);
		    		    
			    		NotificationManager mNotificationManager =(NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);	
			    		mNotificationManager.notify(reminderID, nb.build());
		    		}
		    		
		            ((App) this.getApplicationContext()).getDSObj().deleteReminder(reminderID);
	        	}
	        }
		} catch (Exception e) {
			// Any failure is only logged; the service still stops once this reminder is handled.
			Log.e("log_tag", "MyAlarmService: "+e.toString());
		}
		  // stopSelf(startId) stops the service only if no newer start request has arrived since
		  // this one.
		  stopSelf(startId);
		  return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only; it cannot be bound.
		return null;
	}
	
	
}
