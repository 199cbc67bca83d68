/*
 * Represents a mirror, a sided wall created with the map id 'm', that carries a target point, a
 * HeroParam and two flags. save writes the parent's data, then wasUsed_; only for an unused mirror
 * does it then write the hero, allowSwap_, and a presence flag followed by the target when one is
 * set. load reads the values back in exactly that order.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * <p>
 * Title: 镜子
 * </p>
 * <p>
 * Description: 传送
 * </p>
 */

public class MirrorParam extends SidedWallParam {

    public MapPointParam target_;

    public HeroParam heroParam_;

    public boolean wasUsed_ = false;

    public boolean allowSwap_ = false;

    public MirrorParam(){
        super('m');
    }

    @Override
    public void load(ObjectInputStream isr) throws IOException, ClassNotFoundException {

        super.load(isr);
        wasUsed_ = isr.readBoolean();
        // For a used mirror nothing more is read, so heroParam_, allowSwap_ and target_ keep
        // whatever values this object already had.
        if (!wasUsed_) {
            // 未被使用过
            heroParam_ = new HeroParam();
            heroParam_.load(isr);
            allowSwap_ = isr.readBoolean();
            if (isr.readBoolean()){
                target_ = (MapPointParam)isr.readObject();
            }
        }
    }

    @Override
    public void save(ObjectOutputStream os) throws IOException {

        super.save(os);
        os.writeBoolean(wasUsed_);
        if (!wasUsed_) {
            // heroParam_ must be non-null whenever wasUsed_ is false, or this call throws
            // NullPointerException.
            heroParam_.save(os);
            os.writeBoolean(allowSwap_);
            if (target_ != null){
                os.writeBoolean(true);
                // The target goes through default object serialization, not through
                // MapPointParam's public writeObject method.
                os.writeObject(target_);
            }else {
                os.writeBoolean(false);
            }
        }
    }

}
