/*
 * Lets the user report an error about either a cinema or a movie. The intent extras choose the
 * mode: a positive cinemaID loads the cinema error types, and otherwise the movie error types and
 * movieID are used. The chosen type, an optional address and a description are checked when the
 * button is pressed. LoadTaskSend then posts them off the main thread to one of the report
 * endpoints. The server's answer is ignored, and a "sent" toast always follows.
 */
package zalvara.progressus.si;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.json.JSONArray;

public class ActivityError extends AppCompatActivity {
	private ArrayList<Genre> types;

	private Spinner spinnerT;
	private EditText eMail;
	private EditText eSubject;

	/**
	 * At most one of these IDs is set; the other stays 0. They decide both the validation rule and
	 * which endpoint LoadTaskSend calls.
	 */
	private int nCinemaID;
	private int nMovieID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

    	setTheme(Utils.getThemeDrawable(this));
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_error);

		setTitle(getString(R.string.menu_error));

		Toolbar mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

		spinnerT = (Spinner)findViewById(R.id.spinnerError);
		if (getIntent().getExtras() != null) {
			// cinemaID takes precedence, and movieID is read only when cinemaID is not positive.
			if (getIntent().getExtras().getInt("cinemaID") > 0) {
				types = ((App)getApplicationContext()).getDSObj().getAllCinemasErrors();
				nCinemaID = getIntent().getExtras().getInt("cinemaID");
			} else {
				types = ((App)getApplicationContext()).getDSObj().getAllMovieErrors();
				nMovieID = getIntent().getExtras().getInt("movieID");
			}
		}

		ArrayAdapter<Genre> typeAdapter = new ArrayAdapter<Genre>(this, android.R.layout.simple_spinner_item, types);
		typeAdapter.setDropDownViewResource(R.layout.drop_down); // custom layout
		spinnerT.setAdapter(typeAdapter);
		spinnerT.setSelection(0);

		eMail = ((EditText)findViewById(R.id.submitEMail));
		eSubject = ((EditText)findViewById(R.id.submitSubject));
		((Button)findViewById(R.id.submitMail)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sMail = eMail.getText().toString();
				String sNotes = eSubject.getText().toString();
				int nType = spinnerT.getSelectedItemPosition();

				// The address is optional: an empty field passes, and a non-empty one must pass
				// Utils.testEmail.
				if (sMail.length() != 0 && (sMail.length() <= 0 || !Utils.testEmail(sMail))) {
					Toast.makeText(ActivityError.this, getString(R.string.feed_error_mail), Toast.LENGTH_LONG).show();
				} else if ((nCinemaID > 0 && (nType == 0 || (nType > 0 && sNotes.length() > 5))) || (nMovieID > 0 && sNotes.length() > 5)) {
					new LoadTaskSend(sMail, sNotes, nType).execute((Object)null);

					// The fields are reset as soon as the task is queued, before any server
					// answer. The task constructor has already read the spinner text.
					eMail.setText("");
					eSubject.setText("");
					spinnerT.setSelection(0);
				} else {
					Toast.makeText(ActivityError.this, getString(R.string.feed_error2_subject), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private class LoadTaskSend extends AsyncTask<Object, Object, Object> {
		private int errorType;
		private String sMail;
		private String sDesc;
		private String errorText;

		public LoadTaskSend(String mail, String notes, int nType) {
			sMail = mail;
			sDesc = notes;
			errorType = nType;
			// Captured here because the click handler resets the spinner to position 0 right after
			// creating the task.
			errorText = spinnerT.getSelectedItem().toString();
		}

		@Override
		protected void onPreExecute() { }

		@Override
        protected JSONArray doInBackground(Object... param) {
			int langID = ((App)getApplicationContext()).getLanguageID();
			MySettings mySettings = ((App)getApplicationContext()).getMySettings(langID);
			if (nCinemaID > 0) {
				// The spinner position selects the endpoint: 0 for empty, 1 for schedule, 2 for a
				// general cinema error. Any other position sends nothing.
				switch (errorType) {
				case 0:
					((App)getApplicationContext()).getExternalServerObj().reportErrorCinemaEmpty(langID, mySettings, nCinemaID, sDesc, sMail);
					break;
				case 1:
					((App)getApplicationContext()).getExternalServerObj().reportErrorCinemaSchedule(langID, mySettings, nCinemaID, sDesc, sMail);
					break;
				case 2:
					((App)getApplicationContext()).getExternalServerObj().reportErrorCinema(langID, mySettings, nCinemaID, sDesc, sMail);
					break;
				}
			} else if (nMovieID > 0)
				((App)getApplicationContext()).getExternalServerObj().reportErrorMovie(langID, mySettings, ActivityIntro.actMovie.movieID, errorText, sDesc, sMail);

			// Any server reply is discarded, so onPostExecute gets null.
			return null;
        }

		@Override
		protected void onPostExecute(Object result) {
			Toast.makeText(ActivityError.this, getString(R.string.feed_send), Toast.LENGTH_LONG).show();
    	}
    }
}
