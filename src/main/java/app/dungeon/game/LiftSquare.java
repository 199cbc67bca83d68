package app.dungeon.game;

import zaldaTra.param.LauncherParam;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapParam;
import zaldaTra.param.PlayData;

/**
 * A launcher ('l'): a wall, drawn as a plain one, that shoots out of its side_ face. type_ 0
 * shoots spell spNumber_ with power rune power_ at caster level castPower_; any other type shoots
 * a new item itemId_ with throw power power_ over castPower_ squares. With shootRate_ above 0 the
 * switch actions start (onStep), stop (onRelease) or toggle (trigger) a shot every shootRate_
 * ticks; with 0 each start or toggle fires one shot. ammoCount_ is the number of shots left, -1
 * for no end.
 */
public class LiftSquare extends WallFeatureSquare {

	public LiftSquare(MapParam param) {
		super(param);
	}

	@Override
	public void trigger() {
		LauncherParam p = (LauncherParam) mapParam;
		if (p.shootRate_ > 0)
			setShooting(!p.isShooting_);
		else
			fire();
	}

	@Override
	public void onStep() {
		if (((LauncherParam) mapParam).shootRate_ > 0)
			setShooting(true);
		else
			fire();
	}

	@Override
	public void onRelease() {
		setShooting(false);
	}

	private void setShooting(boolean on) {
		LauncherParam p = (LauncherParam) mapParam;
		p.isShooting_ = on && p.ammoCount_ != 0;
		p.shootCounter_ = 0;
		if (p.isShooting_)
			MapModule.addMapToChange(p.coord_);
	}

	@Override
	public boolean updateChange() {
		LauncherParam p = (LauncherParam) mapParam;
		if (!p.isShooting_)
			return false;
		if (++p.shootCounter_ < p.shootRate_)
			return true;
		p.shootCounter_ = 0;
		fire();
		return p.isShooting_;
	}

	private void fire() {
		LauncherParam p = (LauncherParam) mapParam;
		if (p.ammoCount_ == 0)
			return;
		int dir = (p.side_ + 2) % 4;
		// One of the two subsquares on the side the shot leaves by: 0 and 1 when going north (0),
		// 3 and 0 going west (1), 2 and 3 going south (2), 1 and 2 going east (3).
		int sub = (4 - dir + DungeonState.random.nextInt(2)) % 4;
		if (p.type_ == 0) {
			try {
				SpellCast cast = new SpellCast(p.power_ + "" + p.spNumber_);
				cast.setCasterLevel(p.castPower_);
				DungeonState.addProjectile(MapModule.createProjectile(cast.spell, p.coord_, cast.spell.dist_, dir, sub));
			} catch (Exception e) {
				// a spell the spell table does not know is not shot
				return;
			}
		} else {
			ItemSprite shot = DungeonState.createItemEntry(p.itemId_, p.coord_.level_ == PlayData.getPartyLevel());
			shot.param.shotPow_ = p.power_;
			DungeonState.addProjectile(MapModule.createProjectile(shot.param.getUId(), p.coord_, p.castPower_, dir, sub));
		}
		if (p.ammoCount_ > 0 && --p.ammoCount_ == 0)
			p.isShooting_ = false;
	}
}
