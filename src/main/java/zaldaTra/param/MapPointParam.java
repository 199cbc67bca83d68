/*
 * Identifies one position by level and x, y coordinates. equals compares all three fields, and
 * clone makes a field copy. readObject and writeObject are public, so Java serialization does not
 * call them as its private hooks; callers invoke them directly with a stream, and they use the
 * order x, y, level. When an instance is passed to ObjectOutputStream.writeObject, default field
 * serialization is used instead.
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>
 * Title: 地图点
 * </p>
 * <p>
 * Description: 用来表示某关卡的某个位置
 * </p>
 */

public class MapPointParam implements Cloneable, Serializable {
    public static final long serialVersionUID = 2437039866783868305L;

    public int level_;

    public int xx_;

    public int yy_;

    public MapPointParam(){

    }

    public MapPointParam(int level, int xx, int yy){

        setLevelPos(level, xx, yy);
    }

    @Override
    public MapPointParam clone() {

        MapPointParam clone = null;

        try {
            // Object.clone copies the three int fields, which is a full copy because there are no
            // reference fields; the class implements Cloneable, and if the exception were thrown
            // anyway the method would return null.
            clone = (MapPointParam) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            clone = null;
        }

        return clone;
    }

    public boolean equals(Object obj) {

        boolean result = false;
        // instanceof is already false for null, so the null test does not change the result.
        if (obj != null && obj instanceof MapPointParam) {

            MapPointParam other = (MapPointParam) obj;
            if (other.level_ == level_ && other.xx_ == xx_ && other.yy_ == yy_) {
                result = true;
            }
        }

        return result;
    }

    public void readObject(ObjectInputStream isr) throws IOException {

        // Order is x, y, level, unlike the constructor's level, x, y; it must stay matched with
        // writeObject.
        xx_ = isr.readInt();
        yy_ = isr.readInt();
        level_ = isr.readInt();
    }

    public void setLevelPos(int levelParam, int xx, int yy) {

        level_ = levelParam;
        xx_ = xx;
        yy_ = yy;
    }

    @Override
    public String toString() {

        // For example, level 2, x 5, y 7 gives "2,5,7".
        return level_ + "," + xx_ + "," + yy_;
    }

    public void writeObject(ObjectOutputStream os) throws IOException {

        os.writeInt(xx_);
        os.writeInt(yy_);
        os.writeInt(level_);
    }
}
