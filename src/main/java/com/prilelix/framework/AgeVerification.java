/*
 * Records whether the user declared themselves an adult and when, and treats that answer as
 * current for one year. checkAge shows a non-cancelable dialog with a kid and an adult choice; a
 * click stamps the current time, stores the choice and reports userIsAdult to the activity through
 * actionAgeVerificationStatus. The same two values, the confirmation time in milliseconds and the
 * adult flag, are written to and read from both SharedPreferences and a Bundle under the keys
 * lastConfirmed and isAdult.
 */
package com.prilelix.framework;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.prilelix.fourInARow.R;
import com.prilelix.fourInARow.fourInARow;

import java.util.Calendar;

public class AgeVerification implements View.OnClickListener {
	private Calendar lastConfirmed;
	private boolean isAdult=false;
	private fourInARow app;
	private Dialog verification;
	
	public AgeVerification (fourInARow fiar) {
		super();
		app=fiar;
		// Ten years back, set on the following lines, lies well outside confirmationIsValid's
		// one-year window.
		lastConfirmed=Calendar.getInstance();
		// make sure that we have to ask for verification
		lastConfirmed.set(Calendar.YEAR, lastConfirmed.get(Calendar.YEAR)-10);
		Log.i("4inaRow", "Age Verification - Initialize lastConfirmed date to "+lastConfirmed.toString());
	}
	
	public boolean userIsAdult() {
		return (isAdult && confirmationIsValid());
	}
	
	public boolean confirmationIsValid() {
		// if user was confirmed before, check if the confirmation is still in date
		Calendar lastYear=Calendar.getInstance();
		lastYear.set(Calendar.YEAR, lastYear.get(Calendar.YEAR)-1);
		Log.i("4inaRow", "Age Verification - confirmationIsValid()");
		Log.i("4inaRow", "Last Year = "+lastYear.toString());
		Log.i("4inaRow", "Last Confirmed = "+lastConfirmed.toString());
		Log.i("4inaRow", "confirmationIsValid = "+String.valueOf(lastConfirmed.after(lastYear)));
		// after is strict against a point exactly one year before now: a confirmation made 11
		// months ago is valid, one made 13 months ago is not, so the dialog has to be answered
		// again.
		return lastConfirmed.after(lastYear);
	}
	
	private void setValues(boolean adult) {
		isAdult=adult;
		lastConfirmed=Calendar.getInstance();
	}
	
	public void checkAge() {
		if (verification==null) {
			// The dialog is built on the first call and reused by later calls, so its listeners
			// are attached only once.
			verification=new Dialog(app,R.style.TitleDialog);
			verification.setContentView(R.layout.age_verification_dialog);
			verification.setCanceledOnTouchOutside(false);
			// Neither back nor an outside tap can close it, so the only way out is one of the four
			// click targets below.
			verification.setCancelable(false);
			verification.setTitle(R.string.ageVerificationTitle);
			((TextView)verification.findViewById(R.id.ageVerificationTextView)).setMovementMethod(LinkMovementMethod.getInstance());
			
			verification.findViewById(R.id.button_kid).setOnClickListener(this);
			verification.findViewById(R.id.button_adult).setOnClickListener(this);
			verification.findViewById(R.id.layout_kid).setOnClickListener(this);
			verification.findViewById(R.id.layout_adult).setOnClickListener(this);
		}
		if (!verification.isShowing() && !app.isFinishing()) {
			verification.show();
		}		
	}

	@Override
	public void onClick(View v) {
		// A button and its surrounding layout count as the same answer, so tapping either area
		// works.
		if (v.getId()==R.id.button_kid || v.getId()==R.id.layout_kid) {
			setValues(false);
		} else if (v.getId()==R.id.button_adult || v.getId()==R.id.layout_adult) {
			setValues(true);
		}
		if (verification.isShowing()) {
			verification.dismiss();
		}
		app.actionAgeVerificationStatus(userIsAdult());
	}

	public void saveToPreferences(SharedPreferences.Editor e) {
		e.putLong("lastConfirmed", lastConfirmed.getTimeInMillis());
		e.putBoolean("isAdult", isAdult);
	}

	public void getFromPreferences(SharedPreferences settings) {
		// A missing key gives 0, the epoch, which is older than a year and so forces a new check.
		lastConfirmed.setTimeInMillis(settings.getLong("lastConfirmed",0));
		isAdult=settings.getBoolean("isAdult", false);
	}

	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState!=null) {
			lastConfirmed.setTimeInMillis(savedInstanceState.getLong("lastConfirmed",0));
			isAdult=savedInstanceState.getBoolean("isAdult",false);
		} else {	// set default values to start age verification
			lastConfirmed.setTimeInMillis(0);
			isAdult=false;
		}
	}

	public Bundle saveState() {
		Bundle savedInstanceState=new Bundle();
		savedInstanceState.putLong("lastConfirmed", lastConfirmed.getTimeInMillis());
		savedInstanceState.putBoolean("isAdult", isAdult);
		return savedInstanceState;
	}
	
}
