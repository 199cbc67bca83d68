/*
 * Builds the settings dialog. On creation each control is loaded from the current DungeonState,
 * PlayData and MapModule values, and the two seek bars keep their labels in step while dragged.
 * Only the OK button writes the controls back, saves the UI type to shared preferences, and
 * applies a changed UI type by requesting an orientation or relaying out the current stage.
 * Closing the dialog any other way writes nothing. OK ends by calling setState(1) on
 * GameView.currentStage, so a stage must already be set by then.
 */
package app.dungeon.ui;

import android.app.Activity;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.dungeon.game.DungeonState;
import com.eldigain.zaldatra.R;
import com.example.zaldatra.MainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import zaldaTra.param.MapModule;
import zaldaTra.param.PlayData;

public class SettingsDialog extends BaseDialogFragment {

	public AdView adView;

	public SeekBar speedSeekBar;
	public TextView speedText;
	public SeekBar soundSeekBar;
	public TextView soundText;
	public Spinner difficultySpinner;
	public CheckBox backgroundCheck;
	public CheckBox autoMapCheck;
	public CheckBox throwItemCheck;
	public Spinner uiSpinner;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Activity activity = getActivity();

		LayoutInflater inflater = LayoutInflater.from(activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		String title = "Setting";
		View v = inflater.inflate(R.layout.settingdlg, null);
		builder.setView(v)
				.setTitle(title)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Spinner rows 0..4 map back to difficulty -2..+2, the inverse of the +2
						// used when selecting.
						DungeonState.difficulty = (int) (difficultySpinner.getSelectedItemId() - 2);
						// Progress 0..989 maps to turnDelay 10..999; example: progress 0
						// gives 10.
						DungeonState.turnDelay = speedSeekBar
								.getProgress() + 10;
						// Volume is stored as the raw bar progress, on the same scale the label
						// shows.
						DungeonState.soundVolume = soundSeekBar.getProgress();
						PlayData.isBackground_ = backgroundCheck.isChecked();
						MapModule.isAutoMap_ = autoMapCheck.isChecked();
						PlayData.isThrowItemPickup_ = throwItemCheck
								.isChecked();

						// UI type 0 default, 1 reverse, 2 landscape; stored under UI_TYPE and
						// mirrored in uiType.
						int spnPos = (int) uiSpinner.getSelectedItemId();
						// commit writes synchronously, so the saved UI type is in place before the
						// orientation request below.
						SharedPreferences pref = MainActivity.instance
								.getSharedPreferences("zaldaTra", Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = pref.edit();
						ed.putInt("UI_TYPE", spnPos);
						ed.commit();
						
						// Without an activity instance the UI type is saved, but uiType, the
						// orientation and the layout stay as they were.
						Activity main =  MainActivity.instance;
						if (main != null) {
							int old = DungeonState.uiType;
							// Leaving landscape (old 2) requests portrait; entering it requests
							// landscape; switching between the two portrait types re-lays out the
							// stage in place and resets it with state -1. Example: old 0, new 1
							// calls applyLayout then setState(-1).
							if (old != spnPos) {
								DungeonState.uiType  = spnPos;
								if (old == 2) {
									main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								} else {
									if (spnPos == 2 ){
										main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
									} else {
										GameView.currentStage.applyLayout();
										GameView.currentStage.setState(-1);
									}
								}
							}
						}

						// Runs on every OK, whether or not any setting changed.
						GameView.currentStage.setState(1);
					}
				});

		adView = (AdView) v.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// The layout's ad view is given a default request each time the dialog is built.
		adView.loadAd(adRequest);

		speedText = (TextView) v.findViewById(R.id.textView_gamespeedVal);
		// The label shows turnDelay over the 999 maximum.
		speedText.setText(DungeonState.turnDelay + "/" + (10+989));

		speedSeekBar = (SeekBar) v.findViewById(R.id.seekBar_gameSpeed);
		// A max of 989 plus the +10 offset bounds turnDelay to 10..999; example: a stored 110
		// shows as progress 100.
		speedSeekBar.setMax(999-10);
		speedSeekBar.setProgress(DungeonState.turnDelay - 10);
		
		uiSpinner = (Spinner) v.findViewById(R.id.spinner_ui);
		uiSpinner.setSelection(DungeonState.uiType);
		
		speedSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// The label applies the same +10 offset that OK saves, so it shows the
						// delay that OK would store.
						speedText.setText((progress + 10) + "/" + (999));
					}
				});

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				R.layout.spinner_dropdown);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		// Label order must match difficulty -2..+2 after the +2 shift.
		adapter.add("Very Easy");
		adapter.add("Easy");
		adapter.add("Normal");
		adapter.add("Hard");
		adapter.add("Very Hard");

		difficultySpinner = (Spinner) v.findViewById(R.id.spinner_difficulty);
		difficultySpinner.setAdapter(adapter);
		difficultySpinner.setSelection(DungeonState.difficulty + 2); // difficultyは-2～+2なので、+2すれば0～4の値になる。

		soundText = (TextView) v.findViewById(R.id.text_sound);
		soundText.setText(String.valueOf(DungeonState.soundVolume));

		soundSeekBar = (SeekBar) v.findViewById(R.id.seekBar_sound);
		soundSeekBar.setProgress(DungeonState.soundVolume);
		soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				soundText.setText(String.valueOf(progress));
			}
		});
		
		// The UI spinner gets its labels in UI-type order (0, 1, 2) and is reselected once the
		// adapter is attached.
		uiSpinner = (Spinner)v.findViewById(R.id.spinner_ui);
		adapter = new ArrayAdapter<String>(activity, R.layout.spinner_dropdown);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		adapter.clear();
		adapter.add("default");
		adapter.add("reverse");
		adapter.add("landscape");
		uiSpinner.setAdapter(adapter);
		uiSpinner.setSelection(DungeonState.uiType);
		
		backgroundCheck = (CheckBox)v.findViewById(R.id.chk_background);
		// Each checkbox reflects its flag directly, and OK writes it straight back.
		backgroundCheck.setChecked(PlayData.isBackground_);
		autoMapCheck = (CheckBox)v.findViewById(R.id.chk_autoMap);
		autoMapCheck.setChecked(MapModule.isAutoMap_);
		throwItemCheck = (CheckBox)v.findViewById(R.id.chk_throwItemPickUp);
		throwItemCheck.setChecked(PlayData.isThrowItemPickup_);

		return builder.create();
	}

}
