/*
 * Builds a settings list whose rows call toggles and dialogs on the fourInARow activity by
 * position. The row set is chosen once in the constructor from browser availability, the age
 * verification state and the consent status, giving 6, 7 or 8 rows. Rows are only appended at the
 * end, so positions 0 to 5 mean the same in every variant and onItemClick can map positions
 * directly.
 */
package com.prilelix.framework;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prilelix.fourInARow.R;
import com.prilelix.fourInARow.fourInARow;
import com.google.android.ump.ConsentInformation;

public class SettingsDialog extends Dialog implements AdapterView.OnItemClickListener {
	ArrayAdapter<String> arrayAdapter;
	private fourInARow callBack;
	private String[] settings;
	public ListView listView;

	public SettingsDialog(Context context, fourInARow cBack) {
		super(context);
		callBack=cBack;
		setTitle(callBack.getRString(R.string.settings));
		boolean browserAvailable=callBack.browserAvailable();
		boolean showAdChoices=browserAvailable;
		// The ad choices row is hidden for a confirmed, still-current kid answer; an expired or
		// never-given confirmation keeps it.
		if (showAdChoices) {
			if (callBack.ageVerification.confirmationIsValid() &&
					!callBack.ageVerification.userIsAdult()) {
				showAdChoices=false;
			}
		}
		if (showAdChoices) {
			if (callBack.consentInformation.getConsentStatus()!=ConsentInformation.ConsentStatus.OBTAINED &&
						callBack.consentInformation.getConsentStatus()!=ConsentInformation.ConsentStatus.REQUIRED) {
				// ad choices only when the consent status is OBTAINED or REQUIRED
				showAdChoices=false;
			}
		}
		// Without a browser the age verification row is also left out, giving six rows; with a
		// browser but no ad choices there are seven, and eight with both.
		if (!browserAvailable) {
			settings = new String[] { callBack.getRString(R.string.menuConfirm),
					callBack.getRString(R.string.menuAnimation), callBack.getRString(R.string.blackAndWhite),
					callBack.getRString(R.string.showButtons), callBack.getRString(R.string.mute),
					callBack.getRString(R.string.getFullVersion)};
		} else if (!showAdChoices) {
			settings = new String[] { callBack.getRString(R.string.menuConfirm),
					callBack.getRString(R.string.menuAnimation), callBack.getRString(R.string.blackAndWhite),
					callBack.getRString(R.string.showButtons), callBack.getRString(R.string.mute),
					callBack.getRString(R.string.getFullVersion), callBack.getRString(R.string.menuAgeVerification)};

		} else {
			settings = new String[] { callBack.getRString(R.string.menuConfirm),
					callBack.getRString(R.string.menuAnimation), callBack.getRString(R.string.blackAndWhite),
					callBack.getRString(R.string.showButtons), callBack.getRString(R.string.mute),
					callBack.getRString(R.string.getFullVersion), callBack.getRString(R.string.menuAgeVerification),
					callBack.getRString(R.string.menuAdChoices)};
		}
		listView = new ListView(context);
		arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, settings);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		setContentView(listView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every branch dismisses after acting, so each pick closes the dialog.
		if (position == 0) {
			callBack.toggleConfirmation();
			dismiss();
		} else if (position == 1) {
			callBack.toggleAnimation();
			dismiss();
		} else if (position == 2) {
			callBack.toggleGfx();
			dismiss();
		} else if (position == 3) {
			callBack.toggleButtons();
			dismiss();
		} else if (position == 4) {
			callBack.toggleSound();
			dismiss();
		} else if (position == 5) {
			callBack.showAdFreeDialog();
			dismiss();
		} else if (position == 6) {
			// Position 6 exists only in the seven- and eight-row lists, which both require a
			// browser; browserAvailable is asked again here at click time.
			if (callBack.browserAvailable()) {
				callBack.ageVerification.checkAge();
			} else {
				callBack.showOperationFailedToast(1003);
			}
			dismiss();
		} else if (position == 7) {
			// Position 7 is only reachable when the ad choices row was added; true is passed
			// straight to loadConsentForm.
			callBack.loadConsentForm(true);
			dismiss();
		}
	}

	/**
	 * Dismisses without the cancel listener notification that Dialog.cancel normally sends.
	 */
	@Override
	public void cancel() {
		dismiss();
	}
}
