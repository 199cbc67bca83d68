/*
 * Describes a map square that shows an event with a face, optional picture, text and sound, and a
 * list of choices whose actions may point at map coordinates. The stream holds a choice count, and
 * only when it is above zero the display fields, each optional one behind a presence flag, then
 * every choice in turn. changeLevel walks the choices to shift the coordinates their actions
 * target.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class EventSquareParam extends MapParam {
	public ChoiceParam[] choices_ = new ChoiceParam[0];
	public int eventFace_;
	public String[] eventText_;
	public String picName_;
	public int picAlign_;
	public String soundString_;
	public boolean isLoopSound_;
	public boolean isBlackBack_;
	public int textColor_;
	public int textAlign_;


	public EventSquareParam() {
		super('E');
	}

	/**
	 * Only actions of type 1 to 3 hold a MapPointParam, so only those are cast and rewritten. With
	 * threshold 2 and delta -1, a target on level 4 moves to 3 while one on level 1 stays; any
	 * result below 0 becomes level 0.
	 */
	public void changeLevel(short delta, short threshold) {
		for (ChoiceParam choice : choices_) {
			for (int ii = 0; ii < choice.actions_.size(); ii++) {
				ActionParam action = choice.actions_.get(ii);
				if (action.actionType_ > 0 && action.actionType_ < 4) {
					MapPointParam coord = (MapPointParam)action.action_;
					if (coord.level_ >= threshold) {
						coord = new MapPointParam((short) (coord.level_ + delta), coord.xx_, coord.yy_);
					}
					if (coord.level_ < 0) {
						coord = new MapPointParam(0, coord.xx_, coord.yy_);
					}
					action.action_ = coord;
				}
			}
		}
	}

	@Override
	public void load(ObjectInputStream in) throws IOException, ClassNotFoundException {
		super.load(in);
		int numChoices = in.readInt();
		// With a count of zero or less nothing more is read and choices_ keeps its previous array.
		if (numChoices > 0) {
			eventFace_ = in.readInt();
			if (in.readBoolean()) {
				picName_ = in.readUTF();
				picAlign_ = in.readInt();
			}
			isBlackBack_ = in.readBoolean();
			textColor_ = in.readInt();
			textAlign_ = in.readInt();
			if (in.readBoolean()) {
				eventText_ = (String[])in.readObject();
			}
			if (in.readBoolean()) {
				soundString_ = in.readUTF();
				isLoopSound_ = in.readBoolean();
			}
			choices_ = new ChoiceParam[numChoices];
			for (int ii = 0; ii < numChoices; ii++) {
				choices_[ii] = new ChoiceParam();
				choices_[ii].load(in);
			}
		}
	}

	@Override
	public void save(ObjectOutputStream out) throws IOException {
		super.save(out);
		out.writeInt(choices_.length);
		if (choices_.length > 0) {
			out.writeInt(eventFace_);
			// The flag written first tells load whether picName_ and picAlign_ follow; text and
			// sound use the same pattern.
			if (picName_ != null) {
				out.writeBoolean(true);
				out.writeUTF(picName_);
				out.writeInt(picAlign_);
			} else {
				out.writeBoolean(false);
			}
			out.writeBoolean(isBlackBack_);
			out.writeInt(textColor_);
			out.writeInt(textAlign_);
			if (eventText_ != null) {
				out.writeBoolean(true);
				out.writeObject(eventText_);
			} else {
				out.writeBoolean(false);
			}
			if (soundString_ != null) {
				out.writeBoolean(true);
				out.writeUTF(soundString_);
				out.writeBoolean(isLoopSound_);
			} else {
				out.writeBoolean(false);
			}
			for (ChoiceParam param : choices_) {
				param.save(out);
			}
		}
	}
}
