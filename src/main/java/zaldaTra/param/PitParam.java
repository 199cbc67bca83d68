/*
 * Pit map element with command char 'p'. It holds a map coordinate, state flags (open, concealed,
 * illusion, supplies, active), blink rates, a delay, a reset period, a trigger limit and a live
 * counter for each. load and save stream the MapParam base fields, then every pit field in one
 * matching order, counters included, so a pit restored mid-delay or mid-reset resumes where it
 * stopped.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PitParam extends MapParam {

	public MapPointParam coord_;			// 座標

	public boolean isOpen_;					// 落とし穴の口が開いている
	public boolean isConcealed_;			// 隠し状態
	public boolean isIllusionary_;			// 幻影のピット
	public boolean isSupplies_ = false;		// 食料・アイテムを配置する
	public boolean isContinuous_;			// 連続してアイテムを配置する
	public boolean isActive_ = true;		// アクティブ状態

	public int blinkRateO_;					// 開いている口の瞬き度合い
	public int blinkRateC_;					// 閉じている口の瞬き度合い
	public int blinkCounter_ = 0;			// 口の瞬きカウンタ

	public int delay_;						// 発動までの遅らせるターン数
	public int delayCounter_ = 0;			// 遅らせるカウンタ
	public boolean delaying_;				// 現在遅らせ中

	public int reset_;						// リセットまでのターン数
	public int resetCounter_ = 0;			// リセットカウンタ
	public boolean resetting_;				// 現在リセット動作中

	public int maxCount_;					// 最大発動回数
	public int count_;						// 発動回数カウント
	public boolean resetCount_;				// 発動回数をリセットする

	public boolean monsWork_;				// モンスター発動可否

	public PitParam() {
		super('p');
	}

	/**
	 * Shifts only the level of coord_ by delta; threshold is not used. coord_ must already be set, for
	 * example by setMapCoord.
	 */
	public void changeLevel(int delta, int threshold) {
		this.coord_.level_ += delta;
	}

	@Override
	public void load(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		super.load(ois);
		// Read as a whole object, so MapPointParam must be serializable; a null coord_ written by
		// save comes back null.
		coord_ = (MapPointParam)ois.readObject();
		isOpen_ = ois.readBoolean();
		isConcealed_ = ois.readBoolean();
		isIllusionary_ = ois.readBoolean();
		isSupplies_ = ois.readBoolean();
		isContinuous_ = ois.readBoolean();
		isActive_ = ois.readBoolean();
		blinkRateO_ = ois.readInt();
		blinkRateC_ = ois.readInt();
		delay_ = ois.readInt();
		reset_ = ois.readInt();
		// monsWork_ comes after reset_ here and in save, not in declaration order; both sides must
		// change together.
		monsWork_ = ois.readBoolean();
		maxCount_ = ois.readInt();
		count_ = ois.readInt();
		resetCount_ = ois.readBoolean();
		blinkCounter_ = ois.readInt();
		delaying_ = ois.readBoolean();
		delayCounter_ = ois.readInt();
		resetting_ = ois.readBoolean();
		resetCounter_ = ois.readInt();
	}

	@Override
	public void save(ObjectOutputStream oos) throws IOException {
		super.save(oos);
		oos.writeObject(coord_);
		oos.writeBoolean(isOpen_);
		oos.writeBoolean(isConcealed_);
		oos.writeBoolean(isIllusionary_);
		oos.writeBoolean(isSupplies_);
		oos.writeBoolean(isContinuous_);
		oos.writeBoolean(isActive_);
		oos.writeInt(blinkRateO_);
		oos.writeInt(blinkRateC_);
		oos.writeInt(delay_);
		oos.writeInt(reset_);
		oos.writeBoolean(monsWork_);
		oos.writeInt(maxCount_);
		oos.writeInt(count_);
		oos.writeBoolean(resetCount_);
		oos.writeInt(blinkCounter_);
		oos.writeBoolean(delaying_);
		oos.writeInt(delayCounter_);
		oos.writeBoolean(resetting_);
		oos.writeInt(resetCounter_);
	}

	/**
	 * Replaces coord_ with a new object rather than editing the old one, so other holders of the
	 * previous MapPointParam keep their values.
	 */
	public void setMapCoord(int level, int xx, int yy) {
		this.coord_ = new MapPointParam(level, xx, yy);
	}

}
