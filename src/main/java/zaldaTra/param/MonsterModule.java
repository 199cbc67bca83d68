package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * Title: 怪物模型
 * </p>
 * <p>
 * Description: 对怪物操作的容器
 * </p>
 */

public class MonsterModule {

    /**
     * Next unique id to hand out; it starts at 1, so two createMonster calls after clear give ids
     * 1 and 2 and leave the counter at 3.
     */
    public static int monsterCount_ = 1;

    public static HashMap<Integer, MonsterData> monsterDatas_ = new HashMap<Integer, MonsterData>();

    public static HashMap<Integer, MonsterParam> monsterParams_ = new HashMap<Integer, MonsterParam>();

    public static void addMonster(MonsterParam monsterParam) {

        // Keyed by the instance's unique id; an instance with an id already present replaces the
        // earlier one.
        monsterParams_.put(monsterParam.uniquId_, monsterParam);
    }

    public static void addMonsterData(MonsterData monsterData) {

        // Templates are keyed by their data id, and a later template with the same id replaces the
        // earlier one.
        monsterDatas_.put(monsterData.id_, monsterData);
    }

    public static void clear() {

        // Resetting the counter together with both maps keeps new ids from colliding with ids
        // handed out earlier.
        monsterCount_ = 1;
        monsterDatas_.clear();
        monsterParams_.clear();
    }

    /**
     * 拷贝怪物
     */
    public static int copyMonster(int id) {

        // Returns null for an unregistered id, and the clone call on the next line would then
        // throw NullPointerException, so the id must already be registered.
        MonsterParam otherParam = MonsterModule.getMonster(id);
        // The copy is stored under its own uniquId_, and that value is what this method returns.
        MonsterParam clone = otherParam.clone(monsterCount_);
        MonsterModule.addMonster(clone);
        monsterCount_++;
        return clone.uniquId_;
    }

    /**
     * 创建怪物
     */
    public static int createMonster(int id) {

        // The counter value is passed as the first argument, and the monster is stored and
        // returned under whatever uniquId_ it holds after construction.
        MonsterParam monsterParam = new MonsterParam(monsterCount_, id);
        MonsterModule.addMonster(monsterParam);
        monsterCount_++;
        return monsterParam.uniquId_;
    }

    /**
     * Returns the removed instance, or null if none was stored; the counter is not lowered, so
     * removed ids are not handed out again.
     */
    public static MonsterParam eraseMonster(int id) {

        return monsterParams_.remove(id);
    }

    public static MonsterParam getMonster(int id) {

        return monsterParams_.get(id);
    }

    /**
     * HashMap iteration order is unspecified, and changing the map other than through this
     * iterator while iterating throws ConcurrentModificationException.
     */
    public static Iterator<Integer> getMonsterBegin() {

        return monsterParams_.keySet().iterator();
    }

    public static MonsterData getMonsterData(int id) {

        return monsterDatas_.get(id);
    }

    public static void load(ObjectInputStream ois) throws IOException, ClassNotFoundException {

        // Clearing first discards stale entries; the counter reset done by clear is then
        // overwritten by the saved value, so new ids continue after the loaded ones.
        MonsterModule.clear();

        monsterCount_ = ois.readInt();

        int i = 0;
        int size = 0;

        size = ois.readInt();
        for (i = 0; i < size; i++) {
            // Each template is read through MonsterData's private readObject hook.
            MonsterData monsterData = (MonsterData) ois.readObject();
            MonsterModule.addMonsterData(monsterData);
        }

        size = ois.readInt();
        for (i = 0; i < size; i++) {
            MonsterParam monsterParam = (MonsterParam) ois.readObject();
            MonsterModule.addMonster(monsterParam);
        }
    }

    public static void save(ObjectOutputStream os) throws IOException {

        // 怪物个数
        os.writeInt(monsterCount_);

        // 保存模板
        Iterator<Map.Entry<Integer, MonsterData>> targetIt = monsterDatas_.entrySet().iterator();

        // Each count is written before its entries so load knows how many objects to read. Map
        // order is arbitrary, but load rebuilds the keys from the objects' own ids, so order does
        // not matter.
        os.writeInt(monsterDatas_.size());
        while (targetIt.hasNext()) {
            Map.Entry<Integer, MonsterData> info = targetIt.next();
            os.writeObject(info.getValue());
        }
        // 保存实例
        Iterator<Map.Entry<Integer, MonsterParam>> it = monsterParams_.entrySet().iterator();
        // Instances follow the templates, matching load, which reads templates first and instances
        // second.
        os.writeInt(monsterParams_.size());

        while (it.hasNext()) {
            Map.Entry<Integer, MonsterParam> info = it.next();
            os.writeObject(info.getValue());
        }

    }

}
