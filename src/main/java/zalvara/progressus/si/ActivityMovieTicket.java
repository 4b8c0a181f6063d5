/*
 * Shows one screening held in the static selectedMovie and offers actions on it: share through
 * WhatsApp or another sender, add a calendar event, open a ticket link, and set or delete a local
 * reminder. onCreate fills the texts and wires each row, while a LoadTaskTicket fetches the ticket
 * link in the background and reveals the buy row only if a usable link comes back. A reminder is
 * picked in two steps: the row click opens a date picker, onDateSet opens a time picker, and
 * onTimeSet stores the reminder and schedules an alarm. selectedReminderDate carries the
 * half-finished choice between those callbacks, and the share, calendar and reminder actions also
 * start a LoadGuideTask that reports the movie id to the server.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMovieTicket extends AppCompatActivity implements
        TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    /**
     * Must be assigned by the caller before this activity starts; when it is null, onCreate sets
     * up only the toolbar and every action row is left unwired.
     */
    public static SelectedMovie selectedMovie;
    /**
     * Key used to look up, store and delete this screening's reminder; it stays empty unless
     * movieID is positive, and onTimeSet stores nothing unless it is longer than 10 characters.
     */
    String sUniqueReminderID = "";
    /**
     * Filled by LoadTaskTicket and read when the buy row is clicked; that click may prefix it with
     * a scheme, so the field itself is changed.
     */
    private String sBuyUrl = "";
    private RelativeLayout rowBuy;
    LinearLayout rowReminder;
    RelativeLayout rowReminderSet;
    TextView txtReminderSet;
    /**
     * Set to the screening time on every reminder-row click and read in onDateSet, so the date
     * picker must come from that click.
     */
    Calendar maxDate;
    /**
     * Holds midnight of the picked day between onDateSet and onTimeSet; it is null before a date
     * is picked, after the time picker is cancelled and after onTimeSet finishes.
     */
    private Calendar selectedReminderDate;
    LinearLayout rowWhatsApp;
    private Boolean isWhatsAppPresent;
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views inflated afterwards use it.
        setTheme(Utils.getThemeDrawable(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_movie_ticket);
        mActivity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // commit writes these two preference values synchronously before the screen is filled.
        SharedPreferences.Editor cookieEditor = ((App) getApplicationContext()).getCookieCommon().edit();
        cookieEditor.putBoolean("showCaseShow", false);
        cookieEditor.putInt("openNoPlayTime", -1);
        cookieEditor.commit();

        if (selectedMovie != null) {

            setTitle(selectedMovie.cinemaName);

            ((TextView) findViewById(R.id.txtCinema)).setText(Html.fromHtml(selectedMovie.cinemaName));
            ((TextView) findViewById(R.id.txtMovie)).setText(Html.fromHtml(selectedMovie.movieName));
            // Built once here and reused by the send-to-friend body below, so both show the raw
            // date string plus the play time.
            final String playTime = selectedMovie.date + " " + getString(R.string.movie_time_at) + " " + selectedMovie.playTime;
            ((TextView) findViewById(R.id.txtPlaytime)).setText(playTime);

            // the WhatsApp row is only offered when WhatsApp is installed
            isWhatsAppPresent = Utils.appInstalledOrNot(this, "com.whatsapp");
            rowWhatsApp = (LinearLayout) findViewById(R.id.rowWhatsApp);
            // The row stays in its layout default state unless it exists and WhatsApp is
            // installed.
            if (rowWhatsApp != null && isWhatsAppPresent) {
                rowWhatsApp.setVisibility(View.VISIBLE);

                if (rowWhatsApp != null) {
                    rowWhatsApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String sDate;
                            // The share text names the day as today, tomorrow or day.month., so a
                            // screening on another day reads like "dd.MM.".
                            if (DateUtils.isToday(selectedMovie.timeInMs)) {
                                sDate = getString(R.string.today);
                            } else if (Utils.isDateTommorow(selectedMovie.timeInMs)) {
                                sDate = getString(R.string.tomorrow);
                            } else {
                                sDate = new SimpleDateFormat("dd.MM.").format(selectedMovie.timeInMs);
                            }
                            String sPlayTime = sDate + " " + getString(R.string.movie_time_at) + " " + selectedMovie.playTime;
                            String sMailBody = String.format(getString(R.string.mail_send_wa),
                                    Html.fromHtml(selectedMovie.movieName).toString(),
                                    sPlayTime,
                                    selectedMovie.cinemaName);

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, sMailBody);
                            try {

                                // The server report is started before startActivity, so it still
                                // runs when the launch fails; that ActivityNotFoundException is
                                // swallowed without feedback.
                                new LoadGuideTask(selectedMovie.movieID).execute(new Object[]{null});

                                startActivity(sendIntent);
                            } catch (ActivityNotFoundException ex) {
                            }
                        }
                    });
                }
            }

            rowBuy = (RelativeLayout) findViewById(R.id.rowTicket);
            // The buy row stays hidden until LoadTaskTicket returns a link longer than 10
            // characters.
            rowBuy.setVisibility(View.GONE);
            // Without a positive schedule id no lookup runs and the row never gets a listener.
            if (selectedMovie.scheduleTimeID > 0) {
                new LoadTaskTicket(selectedMovie.scheduleTimeID).execute(new Object[]{null});
                rowBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!sBuyUrl.startsWith("http://") && !sBuyUrl.startsWith("https://")) {
                                sBuyUrl = "http://" + sBuyUrl;
                            }
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sBuyUrl));
                            // If no installed app handles the link, nothing happens.
                            if (i.resolveActivity(getPackageManager()) != null) {
                                startActivity(i);
                            }
                        } catch (Exception ex) {

                        }
                    }
                });
            }

            rowReminder = (LinearLayout) findViewById(R.id.rowNotification);
            // Hidden here and shown only by the reminder check further down, so when movieID is
            // not positive both reminder rows stay hidden.
            rowReminder.setVisibility(View.GONE);
            rowReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears any earlier partial choice so that onTimeSet acts only after this
                    // click has gone through onDateSet.
                    selectedReminderDate = null;
                    Calendar currentMM = Calendar.getInstance();
                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            ActivityMovieTicket.this,
                            currentMM.get(Calendar.YEAR),
                            currentMM.get(Calendar.MONTH),
                            currentMM.get(Calendar.DAY_OF_MONTH)
                    );
                    // The selectable range runs from today up to the screening day, and onDateSet
                    // narrows the times further on those two edge days.
                    Calendar minDate = Calendar.getInstance();
                    dpd.setMinDate(minDate);
                    maxDate = Calendar.getInstance();
                    maxDate.setTimeInMillis(selectedMovie.timeInMs);
                    dpd.setMaxDate(maxDate);
                    dpd.show(getFragmentManager(), "Datepickerdialog");
                }
            });
            rowReminderSet = (RelativeLayout) findViewById(R.id.rowNotificationSet);
            txtReminderSet = (TextView) findViewById(R.id.txtSetReminder);
            rowReminderSet.setVisibility(View.GONE);

            rowReminderSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes deletes the stored reminder and swaps the rows back so a new
                            // reminder can be set; No only closes the dialog.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ((App) getApplicationContext()).getDSObj().deleteReminder(sUniqueReminderID);
                                    rowReminderSet.setVisibility(View.GONE);
                                    txtReminderSet.setText("");
                                    rowReminder.setVisibility(View.VISIBLE);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(getApplicationContext().getString(R.string.delete_reminder))
                            .setPositiveButton(getApplicationContext().getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(getApplicationContext().getString(R.string.no), dialogClickListener)
                            .show();
                }
            });

            if (selectedMovie.movieID > 0) {
                // The key is computed from the whole selectedMovie, so the same screening finds
                // the same reminder each time the screen opens.
                sUniqueReminderID = Utils.getReminderUniqueID(selectedMovie);
                String reminder = ((App) this.getApplicationContext()).getDSObj().isReminderSet(sUniqueReminderID);
                // A non-empty result is the stored reminder time in "yyyy-MM-dd HH:mm" form and is
                // shown again as "dd.MM.yyyy" + at + "HH:mm".
                if (reminder.length() > 0) {
                    rowReminder.setVisibility(View.GONE);
                    rowReminderSet.setVisibility(View.VISIBLE);
                    try {
                        SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        calendar.setTime(sdfD.parse(reminder));
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
                        String sDateD = simpleDateFormat.format(calendar.getTime());
                        SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
                        String rem = sDateD + " " + getString(R.string.movie_time_at) + " " + stf.format(calendar.getTime());
                        txtReminderSet.setText(rem);
                    } catch (ParseException e) {
                        // On a parse failure the set-row is still shown, but its text stays empty.
                        e.printStackTrace();
                    }
                } else {
                    rowReminder.setVisibility(View.VISIBLE);
                    rowReminderSet.setVisibility(View.GONE);
                }
            }


            LinearLayout rwCalendar = (LinearLayout) findViewById(R.id.rowCalendar);
            if (rwCalendar != null) {
                rwCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // playTime "20:15" gives hour 20 and minute 15; a date with a weekday
                            // prefix before ", " is cut to the part after it, then split on dots
                            // into day, month and year.
                            String[] arrTime = selectedMovie.playTime.split(":");
                            String sDate = selectedMovie.date;
                            if (selectedMovie.date.indexOf(", ") > 0)
                                sDate = selectedMovie.date.substring(selectedMovie.date.indexOf(", ") + 1).trim();
                            String[] arrDate = sDate.split("\\.");

                            Calendar beginTime = Calendar.getInstance();
                            // The month is reduced by one because Calendar months count from 0.
                            beginTime.set(Integer.parseInt(arrDate[2]), Integer.parseInt(arrDate[1]) - 1, Integer.parseInt(arrDate[0]), Integer.parseInt(arrTime[0]), Integer.parseInt(arrTime[1]), 0);
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setType("vnd.android.cursor.item/event");
                            intent.putExtra("beginTime", beginTime.getTimeInMillis());
                            intent.putExtra("allDay", false);
                            intent.putExtra("hasAlarm", 1);
                            intent.putExtra("eventLocation", selectedMovie.cinemaAddress);
                            // 60 * 60 * 2000 ms is 7,200,000 ms, so the event lasts two hours.
                            intent.putExtra("endTime", beginTime.getTimeInMillis() + 60 * 60 * 2000);
                            intent.putExtra("title", getString(R.string.movie_calendar) + " - " + Html.fromHtml(selectedMovie.movieName).toString() + "(" + selectedMovie.cinemaName + ")");
                            startActivity(intent);

                            // The report runs only if the calendar intent started, since any
                            // exception, including a bad date or time string, jumps to the log
                            // line.
                            new LoadGuideTask(selectedMovie.movieID).execute(new Object[]{null});

                        } catch (Exception e) {
                            Log.e("log_tag", "call calendar: " + e.toString());
                        }
                    }
                });
            }

            LinearLayout rwSendFriend = (LinearLayout) findViewById(R.id.rowSendFriend);
            if (rwSendFriend != null) {
                rwSendFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String sMailBody = String.format(getString(R.string.mail_send_friend_body),
                                Html.fromHtml(selectedMovie.movieName).toString(),
                                playTime,
                                selectedMovie.cinemaName);
                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_send_friend_subject));
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sMailBody);
                        try {

                            new LoadGuideTask(selectedMovie.movieID).execute(new Object[]{null});

                            // A chooser lists every app that takes plain text; if none can take
                            // it, the toast tells the user that no client was found.
                            startActivity(Intent.createChooser(emailIntent, getString(R.string.mail_send_sending)));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(ActivityMovieTicket.this, getString(R.string.mail_send_no_client), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // Null means no date was picked in this round or the time picker was cancelled, and then
        // nothing is stored.
        if (selectedReminderDate != null) {
            // Hours and minutes are added to midnight of the picked day: picking 20 and 15 gives
            // 20:15 on that day.
            selectedReminderDate.add(Calendar.HOUR, hourOfDay);
            selectedReminderDate.add(Calendar.MINUTE, minute);

            Calendar mMovieCalendar = Calendar.getInstance();
            mMovieCalendar.setTimeInMillis(selectedMovie.timeInMs);

            if (sUniqueReminderID.length() > 10) {
                SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                SimpleDateFormat sdfD2 = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                // The screening time is stored in two formats next to the reminder time, and a
                // positive result is taken as the new record id.
                long result = ((App) this.getApplicationContext()).getDSObj().addReminder(sUniqueReminderID,
                        selectedMovie.cinemaName,
                        selectedMovie.movieName,
                        sdfD.format(mMovieCalendar.getTime()),
                        sdfD.format(selectedReminderDate.getTime()),
                        sdfD2.format(mMovieCalendar.getTime()),
                        selectedMovie.movieID,
                        selectedMovie.cinemaID);
                if (result > 0) {
                    Intent intent = new Intent(this, MyReceiver.class);

                    Bundle extras = new Bundle();
                    extras.putString("reminderID", result + "");
                    extras.putInt("movieID", selectedMovie.movieID);
                    intent.putExtras(extras);
                    // Using the record id as request code gives each reminder its own
                    // PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of an existing one
                    // with the same code.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) result, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // An RTC alarm fires at the reminder time but does not wake a sleeping device.
                    alarmManager.set(AlarmManager.RTC, selectedReminderDate.getTimeInMillis(), pendingIntent);

                    // The minute is zero-padded and the hour is not, so 9 and 5 show as "9:05".
                    Toast.makeText(this, ((App) this.getApplicationContext()).getString(R.string.reminder) + " "
                            + Html.fromHtml(selectedMovie.movieName) + " "
                            + getString(R.string.movie_time_at) + " " + hourOfDay + ":" + String.format("%02d", minute)
                            + " " + getString(R.string.added), Toast.LENGTH_SHORT).show();

                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                    SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
                    String rem = sdf.format(selectedReminderDate.getTime()) + " " + getString(R.string.movie_time_at) + " " + stf.format(selectedReminderDate.getTime());
                    txtReminderSet.setText(rem);
                    rowReminderSet.setVisibility(View.VISIBLE);
                    rowReminder.setVisibility(View.GONE);

                    //call server to store it
                    new LoadGuideTask(selectedMovie.movieID).execute(new Object[]{null});
                }
            }
        }
        // Reset in every case so that a later time pick without a new date does nothing.
        selectedReminderDate = null;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The chosen day at hour 0 and minute 0; onTimeSet adds the picked time to it.
        selectedReminderDate = Calendar.getInstance();
        selectedReminderDate.set(year, monthOfYear, dayOfMonth, 0, 0);

        Calendar currentMM = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                ActivityMovieTicket.this,
                currentMM.get(Calendar.HOUR_OF_DAY),
                currentMM.get(Calendar.MINUTE),
                true);
        tpd.enableSeconds(false);
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d("TimePicker", "Dialog was cancelled");
                selectedReminderDate = null;
            }
        });
        // On today the earliest time is now, so a reminder cannot be set in the past.
        if (currentMM.get(Calendar.YEAR) == year && currentMM.get(Calendar.MONTH) == monthOfYear && currentMM.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
            tpd.setMinTime(currentMM.get(Calendar.HOUR_OF_DAY), currentMM.get(Calendar.MINUTE), 0);
        }
        // On the screening day the latest time is the screening's own hour and minute.
        if (maxDate.get(Calendar.YEAR) == year && maxDate.get(Calendar.MONTH) == monthOfYear && maxDate.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
            tpd.setMaxTime(selectedMovie.timeH, selectedMovie.timeM, 0);
        }
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Fetches the ticket link for one schedule id off the main thread and, if the fetch returns
     * nothing, offers a retry or close.
     */
    private class LoadTaskTicket extends AsyncTask<Object, Object, Object> {
        private int nID;

        public LoadTaskTicket(int id) {
            nID = id;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONArray doInBackground(Object... args) {
            // The server call runs on a background thread, and its JSONArray, or null, is passed
            // on to onPostExecute on the UI thread.
            return ((App) getApplicationContext()).getExternalServerObj().readTicketUrl(nID);
        }

        protected void onPostExecute(Object result) {
            if (result != null) {
                JSONArray jData = (JSONArray) result;
                if (jData != null) {
                    try {
                        // Only the first element is read; an empty array throws JSONException,
                        // which is printed, and the buy row stays hidden.
                        final JSONObject item = jData.getJSONObject(0);
                        if (item != null) {
                            sBuyUrl = item.getString("buyTicket");
                            if (sBuyUrl.length() > 10) {
                                rowBuy.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // The dialog is skipped if the activity is already finishing, since it needs a
                // live window.
                if (!mActivity.isFinishing()) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    // Retry starts a new task instance, because an AsyncTask can
                                    // be executed only once.
                                    new LoadTaskTicket(nID).execute(new Object[]{null});
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    // Close ends the whole process, not just this screen.
                                    System.exit(0);
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(mActivity.getString(R.string.empty_or_no_internet))
                            .setPositiveButton(mActivity.getString(R.string.btn_retry), dialogClickListener)
                            .setNegativeButton(mActivity.getString(R.string.btn_close), dialogClickListener)
                            .show();
                }
            }
        }
    }

    /**
     * Sends the movie id to the server in the background and ignores the result; share, calendar
     * and reminder actions start one each.
     */
    private class LoadGuideTask extends AsyncTask<Object, Object, Object> {
        int movieID;

        public LoadGuideTask(int id) {
            movieID = id;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object... args) {
            ((App) mActivity.getApplicationContext()).getExternalServerObj().storeMovieReminder(movieID);
            return null;

        }

        protected void onPostExecute(Object list) {

        }
    }
}
