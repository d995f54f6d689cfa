/*
 * Shows an About menu as a plain list whose rows call back into the fourInARow activity to open
 * the author, instructions or contact screens, closing itself after any pick. The row set is fixed
 * at construction from the browser check, so the contact row only exists when a browser is
 * available.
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

public class AboutDialog extends Dialog implements AdapterView.OnItemClickListener {
	ArrayAdapter<String> arrayAdapter;
	private fourInARow callBack;
	private String[] entries;
	public ListView listView;

	public AboutDialog(Context context, fourInARow cBack) {
		super(context);
		callBack = cBack;
		setTitle(callBack.getRString(R.string.about));
		// Rows are only appended at the end, so author stays at position 0 and instructions at 1
		// in both variants, matching the fixed positions in onItemClick.
		if (callBack.browserAvailable()) {
			entries = new String[] { callBack.getRString(R.string.author), callBack.getRString(R.string.instructions),
					callBack.getRString(R.string.contactSupport) };
		} else {
			entries = new String[] { callBack.getRString(R.string.author), callBack.getRString(R.string.instructions) };
		}
		listView = new ListView(context);
		arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, entries);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		setContentView(listView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Positions follow the order of the entries array. Position 0 is the author entry, which
	 * opens showAbout.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			callBack.showAbout();
			dismiss();
		} else if (position == 1) {
			callBack.showInstructions();
			dismiss();
		} else if (position == 2) {
			callBack.showContactSupport();
			dismiss();
		}
	}

	/**
	 * Dialog.cancel normally notifies any cancel listener before dismissing; this override only
	 * dismisses.
	 */
	@Override
	public void cancel() {
		dismiss();
	}
}
