/*
 * Holds one monster type's fixed data, namely an id, a name, sound, footstep and picture strings,
 * and movement flags. The private readObject and writeObject methods are Java serialization hooks:
 * they replace default field serialization with an explicit sequence of values in a fixed order.
 * MonsterModule saves and loads templates through these hooks, so the two methods must list the
 * fields in the same order.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>
 * Title: 怪物数据
 * </p>
 * <p>
 * Description: 看上去似乎只记录一些怪物的固有信息，但实际上可以做为模板来衍生出许多的怪物。
 * </p>
 */

public class MonsterData implements Serializable {
    public int id_;

    public String name_ = "";

    public String soundString_ = "";

    public String footStep_ = "";

    public String picString_ = "";

    /**
     * 怪物是否能够用楼梯
     */
    public boolean canUseStairs_ = true;

    /**
     * 是否为飞行怪物
     */
    public boolean isFlying_ = false;

    /**
     * 是否忽略怪物障碍
     */
    public boolean ignoreMons_ = true;

    /**
     * 是否为瞬移怪物
     */
    public boolean canTeleport_ = false;

    /**
     * During deserialization field initializers do not run for this class, but every field is read
     * here, so none are left at default values.
     */
    private void readObject(ObjectInputStream isr) throws IOException {

        id_ = isr.readInt();
        // UTF strings carry a two-byte length prefix, so each encoded string is limited to 65535
        // bytes; writeUTF throws UTFDataFormatException if a string is longer, and
        // NullPointerException if a string is null.
        name_ = isr.readUTF();
        soundString_ = isr.readUTF();
        footStep_ = isr.readUTF();
        picString_ = isr.readUTF();
        canUseStairs_ = isr.readBoolean();
        isFlying_ = isr.readBoolean();
        ignoreMons_ = isr.readBoolean();
        canTeleport_ = isr.readBoolean();
    }

    private void writeObject(ObjectOutputStream os) throws IOException {

        os.writeInt(id_);
        os.writeUTF(name_);
        os.writeUTF(soundString_);
        os.writeUTF(footStep_);
        os.writeUTF(picString_);
        os.writeBoolean(canUseStairs_);
        os.writeBoolean(isFlying_);
        os.writeBoolean(ignoreMons_);
        os.writeBoolean(canTeleport_);
    }
}
