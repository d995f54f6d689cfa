/*
 * Offers the game modes as a list: two-player at position 0, then one-player levels 1 to 9 at
 * positions 1 to 9. The clicked position is passed unchanged to actionLevelSelectResult, so for a
 * one-player row the value equals its level number and the two-player row sends 0; the dialog then
 * closes.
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

public class LevelListDialog extends Dialog implements AdapterView.OnItemClickListener {

	ArrayAdapter<String> arrayAdapter;
	ListView listView;
	Context context;
	private fourInARow callBack;
	private String[]level;

	public LevelListDialog(Context context, fourInARow cBack) {
		super(context);
		this.context = context;
		callBack = cBack;
		setTitle(callBack.getRString(R.string.choseGameMode));
		// Each label joins resource strings around fixed digits; if the player and level strings
		// were "Player" and "Level", row 3 would read "1 Player - Level 3" and a click on it would
		// send 3.
		level = new String[] {  callBack.getRString(R.string.twoPlayer),
				"1 " + callBack.getRString(R.string.player) + " - " + callBack.getRString(R.string.level) + " 1",
				"1 " + callBack.getRString(R.string.player) + " - " + callBack.getRString(R.string.level) + " 2",
				"1 " + callBack.getRString(R.string.player) + " - " + callBack.getRString(R.string.level) + " 3",
				"1 " + callBack.getRString(R.string.player) + " - " + callBack.getRString(R.string.level) + " 4",
				"1 " + callBack.getRString(R.string.player) + " - " + callBack.getRString(R.string.level) + " 5",
				"1 " + callBack.getRString(R.string.player) + " - " + callBack.getRString(R.string.level) + " 6",
				"1 " + callBack.getRString(R.string.player) + " - " + callBack.getRString(R.string.level) + " 7",
				"1 " + callBack.getRString(R.string.player) + " - " + callBack.getRString(R.string.level) + " 8",
				"1 " + callBack.getRString(R.string.player) + " - " + callBack.getRString(R.string.level) + " 9" 
		};
		listView = new ListView(context);
		arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, level);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(this);
		setContentView(listView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		callBack.actionLevelSelectResult(position);
		dismiss();
	}

	/**
	 * A back press only dismisses, without the cancel listener notification that Dialog.cancel
	 * normally sends first.
	 */
	@Override
	public void cancel() {
		dismiss();
	}
}
