/*
 * Builds a dialog from its fragment arguments with a message, a banner ad and a spinner of string
 * entries. On Ok, the spinner position is taken as a hero slot: for the learn-ability event that
 * hero gains the event's ability, and for the new-champion event that hero is swapped for the
 * offered one. Each button acts only when a listener is set, casts it to EventController, and ends
 * by clearing its waitingForDialog flag so the event can go on.
 */
package app.dungeon.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.dungeon.game.DungeonState;
import app.dungeon.game.EventController;
import app.dungeon.game.HeroInstance;
import app.util.TextUtil;

import com.eldigain.zaldatra.R;

import zaldaTra.param.ActionParam;
import zaldaTra.param.Def;
import zaldaTra.param.EventSquareParam;
import zaldaTra.param.HeroParam;
import zaldaTra.param.ItemModule;
import zaldaTra.param.PlayData;
import zaldaTra.param.SpecialAbilityParam;

/**
 * Let the user pick an entry from a list for an event.
 */


public class EventSelectDialog extends BaseDialogFragment {
    public Spinner spinner;
    public AdView adView;
    public int eventType = 0;
    public SelectListener listener = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The arguments must hold "event", "title", "list" and "message"; "event" picks which
		// branch the Ok button runs.
		Bundle args = getArguments();
		eventType = args.getInt("event");
		String title = args.getString("title");
		String [] list = args.getStringArray("list");
		String message = args.getString("message");

		Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(title);
		
		View view = LayoutInflater.from(activity)
		        .inflate(R.layout.event_select, null);

		builder.setView(view);

		// A new ad request is loaded each time the dialog is created.
		adView = (AdView) view.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
        
		TextView messageText = (TextView)view.findViewById(R.id.textMessage);
		messageText.setText(message);

		spinner = (Spinner)view.findViewById(R.id.spn_select);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_dropdown, list);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(adapter);

		// add a button
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				int index;

				if (listener != null) {

					// The position indexes DungeonState.heroes and PlayData.heroParam_ directly,
					// so list entry i must describe hero slot i.
					index = spinner.getSelectedItemPosition();
					EventController controller = (EventController) listener;

					// Event types other than the two handled here make no changes on Ok and only
					// release the waiting controller.
					if (eventType != ActionParam.eACT_NEW_CHAMPION_JOINS) {
						//teach a special ability to the selected hero
						if (eventType == ActionParam.eACT_LEARN_SPECIAL_ABILITY) {
							SpecialAbilityParam ability = (SpecialAbilityParam) ((EventSquareParam) controller.mapParam)
							        .choices_[controller.choiceIndex].actions_.get(controller.resumeActionIndex).action_;
							HeroInstance ph = DungeonState.heroes[index];
							if (!ph.heroParam.addAbility(ability)) {
								GameView.currentStage.messageView.addMessage(ph.heroParam.name_ + " already has that ability.", 4);
							}
							else {
								GameView.currentStage.messageView.addMessage(ph.heroParam.name_ + " gains ability \"" + ability.name_ + "\".", ph.heroParam.number_);
								// The ability is kept even when the hero is underqualified. With
								// need {0,3,0,0} and level {5,2,5,5}, the check 3 > 2 is true, so
								// only the extra note is shown.
								int[] need = ability.jobLevelneed_;
								int[] level = ph.heroParam.jobLevel_;
								if (need[0] > level[0] || need[1] > level[1]
								        || need[2] > level[2] || need[3] > level[3]) {
									GameView.currentStage.messageView.addMessage(TextUtil.newBuilder("(").append(ph.heroParam.name_)
									        .append(" needs more experience before it can be used.)").toString(), 4);
								}
							}
						}
					}
					//swap the selected hero for the offered one
					else {
						EventSquareParam square = (EventSquareParam) controller.mapParam;
						HeroParam newHero = (HeroParam) square.choices_[controller.choiceIndex].actions_.get(controller.resumeActionIndex).action_;
						HeroInstance ph = DungeonState.heroes[index];
						DungeonState.clearHeroSubsquare(ph);
						HeroParam[] heroParams = PlayData.heroParam_;
						// The party count and the amulet count drop only when the slot still held
						// hero data, so each is lowered once per leaving hero.
						if (heroParams[index] != null) {
							// When the leaving hero wears a neck item with id 89, amuletCount
							// is lowered.
							if (heroParams[index].neckItem_ != 0
							        && ItemModule.getItem(heroParams[index].neckItem_).getItemId() == Def.ITEM_NECK_ILLUMLET) {
								DungeonState.amuletCount--;
							}
							PlayData.heroParam_[index] = null;
							DungeonState.heroes[index] = null;
							PlayData.numHeroes_--;
						}
						// The newcomer is added to the party first and placed afterwards, so
						// placement sees it as a member.
						HeroInstance joined = new HeroInstance(newHero);
						DungeonState.addHero(joined);
						DungeonState.placeHeroInSubsquare(joined);
						// Leadership passes with the slot: if the hero who left was leader, the
						// hero now in the freed slot index becomes leader.
						if (ph.heroParam.isLeader_) {
							DungeonState.setLeader(index);
						}
						//the event now offers the hero that left
						square.choices_[controller.choiceIndex].actions_.get(controller.resumeActionIndex).action_ = ph.heroParam;
						// The party display is refreshed only after every slot, count and leader
						// change is done.
						GameView.currentStage.refreshParty();
					}
					controller.waitingForDialog = false;
				}
			}
		});


		// add a button
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

                if (listener != null) {
                    EventController controller = (EventController) listener;
                    // Only event 4 resets the run state on cancel; waitingForDialog is cleared on both
                    // buttons.
                    if (eventType == ActionParam.eACT_NEW_CHAMPION_JOINS) {
                        controller.state = 0;
                    }
                    controller.waitingForDialog = false;
                }
			}
		});


		// create and show the alert dialog
		return builder.create();

	}

	public interface SelectListener {
	}
}
