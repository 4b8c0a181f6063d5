/*
 * Provides a contact form. The activity itself only sets the title and the toolbar, whose
 * navigation button finishes the screen. ContactFragment reads the name, address and message
 * fields. It checks the address with Utils.testEmail and the message length, then sends the
 * message off the main thread through contactUs. The first object of the server's JSON reply
 * decides whether a confirmation toast appears and the fields are cleared, or whether the reply
 * text itself is shown.
 */
package zalvara.progressus.si;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityContact extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_contact);

		setTitle(getString(R.string.contact_title));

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
	}

	public static class ContactFragment extends Fragment {
		private EditText eName;
		private EditText eMail;
		private EditText eSubject;

		private Activity mActivity;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The activity is stored once here and later used for toasts and for reaching App
			// inside the background task.
			mActivity = getActivity();

			View v = inflater.inflate(R.layout.contact, container, false);

			eName = (EditText)v.findViewById(R.id.submitEName);
			eMail = ((EditText)v.findViewById(R.id.submitEMail));
			eSubject = ((EditText)v.findViewById(R.id.submitSubject));
			((Button)v.findViewById(R.id.submitMail)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sName = eName.getText().toString();
					String sMail = eMail.getText().toString();
					String sNotes = eSubject.getText().toString();

					if (Utils.testEmail(sMail)) {
						// The message must be longer than 5 characters, so "hello" (5 characters)
						// is rejected with the subject error.
						if (sNotes.length() > 5)
							new LoadTaskSend(sName, sMail, sNotes).execute((Object)null);
						else
							Toast.makeText(mActivity, getString(R.string.feed_error_subject), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mActivity, getString(R.string.feed_error_mail), Toast.LENGTH_LONG).show();
					}
				}
			});

			return v;
		}

		private class LoadTaskSend extends AsyncTask<Object, Object, Object> {
			private String sMail;
			private String sName;
			private String sNotes;

			public LoadTaskSend(String name, String mail, String notes) {
				sMail = mail;
				sName = name;
				sNotes = notes;
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected JSONArray doInBackground(Object... param) {
				// Runs off the main thread; the JSONArray returned here is handed to onPostExecute
				// as result.
				return ((App)mActivity.getApplicationContext()).getExternalServerObj().contactUs(sMail, sName, sNotes);
			}
  
			@Override
			protected void onPostExecute(Object result) {
				// A null reply ends silently, without any toast.
				if (result == null)
					return;

				JSONArray arr = (JSONArray)result;
				try {
					// Field "i" of the first element is "1" on success, which clears the form. Any
					// other value is shown to the user as the message.
					String errStatus = arr.getJSONObject(0).getString("i");

					if (errStatus.equals("1")) {
						Toast.makeText(mActivity, getString(R.string.feed_send), Toast.LENGTH_LONG).show();

						eMail.setText("");
						eSubject.setText("");
						eName.setText("");
					} else
						Toast.makeText(mActivity, errStatus, Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					// A reply without that object or field is only logged, and the user sees
					// nothing.
					e.printStackTrace();
				}
			}
		}
	}
}
