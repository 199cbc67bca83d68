package app.dungeon.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import app.dungeon.game.EventController;

import com.example.zaldatra.MainActivity;

import zaldaTra.param.ActionParam;
import zaldaTra.param.EventSquareParam;

/**
 * Ask the user for input in combination with an event.
 */

public class EventInputDialog extends BaseDialogFragment {
    public int eventId = 0;         //which event type
    public InputListener listener;  //callback for input result
    public EditText editText;

    public interface InputListener {
    }

    /**
     * Initialize the dialog based on the arguments passed in.
     */        
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Expects the keys "event", "message" and "title".
        Bundle args = getArguments();
        eventId = args.getInt("event");        
        String message = args.getString("message");
        String title = args.getString("title");
        
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        editText = new EditText(MainActivity.instance);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setView(editText);

        // add a button
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    String result = editText.getText().toString();
                    // The listener must be an EventController whose mapParam is an
                    // EventSquareParam; anything else throws ClassCastException.
                    EventController controller = (EventController) listener;
                    EventSquareParam square = (EventSquareParam) controller.mapParam;
                    // For event 13 the action must hold an answer, a '~' and an integer.
                    // lastIndexOf lets the answer itself contain '~'. Example: "gold~3" gives
                    // answer "gold" and amount 3. The comparison ignores case.
                    if (eventId == ActionParam.eACT_RIDDLE) {
                        //the action holds the answer and a number, separated by '~'
                        String action = (String) square.choices_[controller.choiceIndex].actions_.get(controller.resumeActionIndex).action_;
                        String value = action.substring(action.lastIndexOf('~') + 1);
                        String answer = action.substring(0, action.lastIndexOf('~'));
                        int amount = Integer.parseInt(value);
                        if (!result.toLowerCase().equals(answer.toLowerCase()))
                            controller.actionIndex += amount;
                        else
                            controller.pauseCounter = amount;
                    }
                    // Cleared for every event type, so the controller continues.
                    controller.waitingForDialog = false;
                }
            }
        });

        
    	setCancelable(false);
        // create and show the alert dialog
        return builder.create();
    }

}
