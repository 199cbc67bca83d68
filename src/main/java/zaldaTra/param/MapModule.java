/*
 * Holds the whole dungeon map in static fields. mapData_ is a level-by-x-by-y grid of integer IDs
 * that index into mapParams_, which holds one MapParam object per ID. Alongside sit lists of
 * projectiles, poison clouds, flux cages and footprints, plus a char grid for the auto-map.
 * createMap must size the arrays before any coordinate lookup. createMapParam turns a
 * one-character code into an object, registers it under the next counter value and returns that ID
 * for setMap to store in the grid. save and load handle the same fields in the same order, and
 * load starts from clear().
 */
package zaldaTra.param;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * マップに関するモジュール。
 */
public class MapModule {

    /**
     * 現在のフロア階層。
     */
    public static int mapLv_ = 0;
    /**
     * 現在フロアの幅。
     */
    public static int mapWidth_ = 0;
    /**
     * 現在フロアの高さ。
     */
    public static int mapHeight_ = 0;
    /**
     * 現在フロアのマップデータ。
     */
    public static int[][][] mapData_;
    /**
     * 壁のマップID。
     */
    public static int wallMapId_ = 0;
    /**
     * フロアの暗さ。
     */
    public static int[] levelDarkFactor_ = new int[]{255};
    /**
     * フロアに対応するマップ用の画像ディレクトリ。
     */
    public static String[] levelDir_ = new String[1];
    /**
     * 現在マップ上に存在する発射物リスト。
     */
    public static List<ProjectileParam> projectileParams_ = Collections.synchronizedList(new ArrayList<ProjectileParam>());
    /**
     * 毒の霧リスト
     */
    public static List<PoisonCloudParam> poisonCloudParams_ = Collections.synchronizedList(new ArrayList<PoisonCloudParam>());
    /**
     * 消滅の呪い。
     */
    public static List<FluxCageParam> fluxCageParams_ = Collections.synchronizedList(new ArrayList<FluxCageParam>());
    /**
     * 足跡リスト。
     */
    public static List<FootPrintParam> footPrintParams_ = Collections.synchronizedList(new ArrayList<FootPrintParam>());
    /**
     * 変化させ得るマップリスト。
     */
    public static List<MapPointParam> mapsToChange_ = Collections.synchronizedList(new ArrayList<MapPointParam>());
    /**
     * マップが変化しているか。（変化し得るマップリストが存在するか。）
     */
    public static boolean isMapChanging_;
    /**
     * 防壁ID。
     */
    public static int invisibleWallId_ = 0;
    /**
     * マップのID。マップオブジェクトと照合、逆引きする時にも使う。
     */
    public static int mapCount_ = 1;
    /**
     * マップオブジェクトを収納するマップ。
     */
    public static HashMap<Integer, MapParam> mapParams_ = new HashMap<>();
    /**
     * オートマップフラグ。
     */
    public static boolean isAutoMap_ = false;
    /**
     * オートマップ用マップ。
     */
    public static char[][][] autoMap_;

    /**
     * Plain HashMap lookup, so an ID with no registered object yields null. The int grid starts at
     * 0, and after clear() createMapParam never hands out 0 because counting restarts at 1.
     */
    public static MapParam getMapParam(int id) {
        return mapParams_.get(id);
    }

    /**
     * Indexes are level, x (width), then y (height), with no bounds check, so a coordinate outside
     * createMap's sizes throws ArrayIndexOutOfBoundsException.
     */
    public static int getMapUId(int lv, int xx, int yy) {
        return mapData_[lv][xx][yy];
    }

    /**
     * Two-step lookup: grid square to ID, then ID to object. A square never written by setMap
     * still holds 0 and normally resolves to null.
     */
    public static MapParam getMapParam(int lv, int xx, int yy) {
        return getMapParam(mapData_[lv][xx][yy]);
    }

    /**
     * Same two-step lookup as the int overload, reading level, x and y from the point's fields.
     */
    public static MapParam getMapParam(MapPointParam point) {
        return getMapParam(mapData_[point.level_][point.xx_][point.yy_]);
    }

    /**
     * 引数の座標対応のオートマップを取得する。
     * @param point マップの座標
     * @return 指定座標のオートマップの情報
     */
    public static char getAutoMap(MapPointParam point) {
        // Unlike the int overload, there is no bounds check here, so the point must already lie
        // inside the map.
        return autoMap_[point.level_][point.xx_][point.yy_];
    }

    /**
     * 引数の座標対応のオートマップを取得する。
     * @param level 階層
     * @param xx 幅
     * @param yy 高さ
     * @return 指定座標のオートマップの情報
     */
    public static char getAutoMap(int level, int xx, int yy) {
        // Only x and y are tested, so the level must be valid. Off-map cells return '?', the same
        // char createMap puts in every cell, so callers see the map edge exactly like an
        // unexplored cell.
        if (isMapOver( xx, yy)) {
            return '?';// 表示無し
        }

        return autoMap_[level][xx][yy];
    }

    /**
     * Only writes the ID into the grid. The caller must register the object in mapParams_ itself,
     * normally by passing an ID returned by createMapParam.
     */
    public static void setMap(int lv, int xx, int yy, int set) {
        mapData_[lv][xx][yy] = set;
    }

    public static void setMap(MapPointParam point, int set) {

        mapData_[point.level_][point.xx_][point.yy_] = set;
    }

    /**
     * Picks a MapParam subclass from the one-character code, gives the new object the current
     * mapCount_ as its ID, registers it and advances the counter. After clear(), the first call
     * returns 1 and the second returns 2. A code not listed leaves newMapParam null, so the setUId
     * call throws NullPointerException.
     */
    public static int createMapParam(char id) {
        MapParam newMapParam = null;
        switch (id) {
            case '>': {
                StairsParam tmp = new StairsParam();
                newMapParam = tmp;
                break;
            }
            case 'a': {
                AltarParam tmp = new AltarParam();
                newMapParam = tmp;
                break;
            }
            case 'd': {
                DoorParam tmp = new DoorParam();
                newMapParam = tmp;
                break;
            }
            case 'E': {
                EventSquareParam tmp = new EventSquareParam();
                newMapParam = tmp;
                break;
            }
            case 'f': {
                FountainParam tmp = new FountainParam();
                newMapParam = tmp;
                break;
            }
            case 'F': {
                FDecorationParam tmp = new FDecorationParam();
                newMapParam = tmp;
                break;
            }
            case 'g': {
                GeneratorParam tmp = new GeneratorParam();
                newMapParam = tmp;
                break;
            }
            case 'G': {
                PowerGemParam tmp = new PowerGemParam();
                newMapParam = tmp;
                break;
            }
            case '!': {
                StormbringerParam tmp = new StormbringerParam();
                newMapParam = tmp;
                break;
            }
            case 'l': {
                LauncherParam tmp = new LauncherParam();
                newMapParam = tmp;
                break;
            }
            case 'm': {
                MirrorParam tmp = new MirrorParam();
                newMapParam = tmp;
                break;
            }
            case 'P': {
                PillarParam tmp = new PillarParam();
                newMapParam = tmp;
                break;
            }
            case 'p': {
                PitParam tmp = new PitParam();
                newMapParam = tmp;
                break;
            }
            case 'y': {
                FulYaPitParam tmp = new FulYaPitParam();
                newMapParam = tmp;
                break;
            }
            case '/': {
                WallSwitchParam tmp = new WallSwitchParam();
                newMapParam = tmp;
                break;
            }
            case 's': {
                FloorSwitchParam tmp = new FloorSwitchParam();
                newMapParam = tmp;
                break;
            }
            case 'D': {
                DecorationParam tmp = new DecorationParam();
                newMapParam = tmp;
                break;
            }
            case 't': {
                TeleportParam tmp = new TeleportParam();
                newMapParam = tmp;
                break;
            }
            case '}': {
                SconceParam tmp = new SconceParam();
                newMapParam = tmp;
                break;
            }
            case 'w': {
                WritingParam tmp = new WritingParam();
                newMapParam = tmp;
                break;
            }
            case 'S': {
                MultFloorSwitchParam tmp = new MultFloorSwitchParam();
                newMapParam = tmp;
                break;
            }
            case '\\': {
                MultWallSwitchParam tmp = new MultWallSwitchParam();
                newMapParam = tmp;
                break;
            }
            // These four codes have no subclass. The plain MapParam keeps the code itself, so
            // getMapId later returns it for save, load and the auto-map rules.
            case 'i':
            case '0':
            case '1':
            case '2':
                newMapParam = new MapParam(id);
                break;
            case '[': {
                AlcoveParam tmp = new AlcoveParam();
                newMapParam = tmp;
                break;
            }
            case ']': {
                OneAlcoveParam tmp = new OneAlcoveParam();
                newMapParam = tmp;
                break;
            }
            case 'W': {
                GameWinParam tmp = new GameWinParam();
                newMapParam = tmp;
                break;
            }
        }
        // The ID is set before the put and the counter is bumped only afterwards. This keeps the
        // object's own ID equal to its map key, so getMapParam(getUId()) finds it again.
        newMapParam.setUId(mapCount_);
        mapParams_.put(mapCount_, newMapParam);
        mapCount_++;

        return newMapParam.getUId();
    }

    /**
     * マップの変更を行う必要があるマップのリストに追加する。
     * @param point 追加する座標
     */
    public static void addMapToChange(MapPointParam point) {
        // Locks the synchronized list so that contains and add run as one step. Two threads
        // therefore cannot both pass the check and add the same point. The flag is raised only
        // when a point is actually added.
        synchronized (mapsToChange_) {
            if (!mapsToChange_.contains(point)) {
                mapsToChange_.add(point);
                isMapChanging_ = true;
            }
        }
    }

    /**
     * マップの変更を行う必要があるマップのリストのイテレータを返す。
     * @return リストのイテレータ
     */
    public static Iterator<MapPointParam> getMaptoChangeBegin() {
        // A synchronizedList's iterator is not locked by the wrapper, so callers must hold the
        // lock on mapsToChange_ while walking it. load swaps in a new list object, so an iterator
        // taken before load keeps walking the old one.
        return mapsToChange_.iterator();
    }

    /**
     * マップの変更を行う必要があるマップのリストから削除する。
     * @param point 削除する座標
     */
    public static void removeMapToChange(MapPointParam point) {
        // The flag is recomputed from the list instead of simply cleared, so it stays true while
        // other points remain queued. Removing an absent point leaves the list unchanged.
        synchronized (mapsToChange_) {
            mapsToChange_.remove(point);
            isMapChanging_ = (!mapsToChange_.isEmpty());
        }
    }

    /**
     * 引数のx、y座標がマップ上の座標を超えているかを判定する。
     * @param xx 幅
     * @param yy 高さ
     * @return 判定結果
     */
    public static boolean isMapOver(int xx, int yy) {
        // True when the point lies outside 0..mapWidth_-1 or 0..mapHeight_-1. With a width of 32,
        // both x = 32 and x = -1 count as over. The level is not checked. Before createMap or
        // after clear(), width and height are 0, so every point counts as over.
        return (xx < 0 || xx >= mapWidth_ || yy < 0 || yy >= mapHeight_);
    }

    /**
     * 発射物の作成。
     * @param itemUid 飛ぶアイテムの一意ID
     * @param point 座標
     * @param dist 飛距離
     * @param direction 向き
     * @param subsquare サブスクエア
     * @return 生成した発射物のパラメータ
     */
    public static ProjectileParam createProjectile(int itemUid, MapPointParam point, int dist, int direction, int subsquare) {
        // Builds the projectile and adds it to the shared list in one call. The returned object is
        // the one held in the list, so it is the handle to pass to eraseProjectile later.
        ProjectileParam newProjectile = new ProjectileParam(itemUid, point, dist, direction, subsquare);
        projectileParams_.add(newProjectile);
        return newProjectile;
    }

    /**
     * 魔法から発射物を作成する。
     * @param spell 元魔法
     * @param point 座標
     * @param dist 飛距離
     * @param direction 向き
     * @param subsquare サブスクエア
     * @return 生成した発射物のパラメータ
     */
    public static ProjectileParam createProjectile(SpellParam spell, MapPointParam point, int dist, int direction, int subsquare) {
        // Same registration as the item overload, but the projectile is built from a spell instead
        // of an item ID.
        ProjectileParam newProjectile = new ProjectileParam(spell, point, dist, direction, subsquare);
        projectileParams_.add(newProjectile);
        return newProjectile;
    }

    /**
     * 発射物の消滅。
     * @param projectile 消滅対象の発射物のパラメータ
     */
    public static void eraseProjectile(ProjectileParam projectile) {
        // Removes the first element equal to the argument. If the projectile is already gone,
        // nothing happens.
        projectileParams_.remove(projectile);
    }

    /**
     * 毒霧の作成。
     * @param point 座標
     * @param stage 濃さの段階
     * @return 生成した毒霧のパラメータ
     *
     */
    public static PoisonCloudParam createPoisonCloud(MapPointParam point, int stage) {
        // The cloud is added to the shared list before being returned, so callers can adjust the
        // returned object and the list sees the change.
        PoisonCloudParam newCloud = new PoisonCloudParam(point, stage);
        poisonCloudParams_.add(newCloud);
        return newCloud;
    }

    /**
     * 毒霧の消滅。
     * @param cloud 消滅対象の毒霧のパラメータ
     */
    public static void erasePoisonCloud(PoisonCloudParam cloud) {
        // Removing an absent cloud is a no-op.
        poisonCloudParams_.remove(cloud);
    }

    /**
     * 消滅の呪いの作成。
     * @param point 座標
     * @return 生成した消滅の呪いのパラメータ
     */
    public static FluxCageParam createFluxCage(MapPointParam point) {
        // Registers the new cage in fluxCageParams_ and hands back the same instance for a later
        // eraseFluxCage.
        FluxCageParam newFluxCage = new FluxCageParam(point);
        fluxCageParams_.add(newFluxCage);
        return newFluxCage;
    }

    /**
     * 消滅の呪いの消滅。
     * @param fluxCage 消滅対象の消滅の呪いのパラメータ
     */
    public static void eraseFluxCage(FluxCageParam fluxCage) {
        // Removing an absent cage is a no-op.
        fluxCageParams_.remove(fluxCage);
    }

    /**
     * 足跡の作成。
     * @param point 座標
     * @param counter 残りカウンタ
     * @return 生成した足跡のパラメータ。
     */
    public static FootPrintParam createFootPrint(MapPointParam point, int counter) {
        // Registers the new footprint in footPrintParams_ and returns the same instance for a
        // later eraseFootPrintParam.
        FootPrintParam newFootPrint = new FootPrintParam(point, counter);
        footPrintParams_.add(newFootPrint);
        return newFootPrint;
    }

    /**
     * 足跡の消滅。
     * @param footPrint 消滅対象の足跡のパラメータ
     */
    public static void eraseFootPrintParam(FootPrintParam footPrint) {
        // Removing an absent footprint is a no-op.
        footPrintParams_.remove(footPrint);
    }

    /**
     * マップを作成する。
     * 各フロアと座標に対応するオートマップパラメータを'?'で初期化する。
     * @param lv フロア数
     * @param xx 幅
     * @param yy 高さ
     */
    public static void createMap(int lv, int xx, int yy) {
        // The dimensions are stored together with the new arrays so isMapOver matches them. The
        // fresh arrays start with every grid ID at 0, every dark factor at 0 and every level
        // directory null, so getLevelDir falls back until a directory is set.
        mapLv_ = lv;
        mapWidth_ = xx;
        mapHeight_ = yy;
        mapData_ = new int[lv][xx][yy];
        levelDarkFactor_ = new int[lv];
        levelDir_ = new String[lv];
        autoMap_ = new char[lv][xx][yy];
        // Fills every cell with '?'. For 2 levels of 3 by 4 squares, that is 24 cells.
        for (int l = 0; l < lv; l++) {
            for (int x = 0; x < xx; x++) {
                for (int y = 0; y < yy; y++) {
                    autoMap_[l][x][y] = '?';
                }
            }
        }
    }

    /**
     * 引数のフロアに対応するフロアディレクトリを取得する。
     * @param lv フロア
     * @return フロアディレクトリ
     */
    public static String getLevelDir(int lv) {
        // An entry left null falls back to the shared "Maps" directory. A level index outside the
        // array throws.
        if (levelDir_[lv] == null) {
            return "Maps";
        }
        return levelDir_[lv];
    }

    /**
     * マップの情報をリセットする。
     */
    public static void clear() {
        // Restarting the counter at 1 makes new IDs start over. levelDarkFactor_, levelDir_, the
        // auto-map fields, isMapChanging_ and invisibleWallId_ keep their values here. load
        // overwrites all of these except invisibleWallId_.
        mapCount_ = 1;
        mapLv_ = 0;
        mapWidth_ = 0;
        mapHeight_ = 0;
        wallMapId_ = 0;
        // With the grid null, every coordinate lookup throws until createMap or load supplies a
        // new one.
        mapData_ = null;
        // The collections are emptied in place, so any other holder of these same objects sees
        // them empty.
        mapParams_.clear();
        mapsToChange_.clear();
        projectileParams_.clear();
        poisonCloudParams_.clear();
        fluxCageParams_.clear();
        footPrintParams_.clear();
    }

    /**
     * セーブデータからマップの情報を読み込む。
     * @param in セーブデータ読み込み用のストリーム
     * @throws IOException 読み込み失敗
     * @throws ClassNotFoundException 読み込み失敗
     */
    public static void load(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // clear() first empties mapParams_ so that loadMapParam fills a fresh table. The reads
        // then follow save's write order exactly: counter, sizes, grid, wall ID, dark factors,
        // directories, object count and objects, flag, lists, auto-map. Changing the order in one
        // method requires the same change in the other.
        clear();
        // The counter comes from the save, so later createMapParam calls continue past the loaded
        // IDs instead of reusing them.
        mapCount_ = in.readInt();
        mapLv_ = in.readInt();
        mapWidth_ = in.readInt();
        mapHeight_ = in.readInt();
        // The grid is read back whole. Its IDs are resolved through the objects registered by the
        // loop below.
        mapData_ = (int[][][]) in.readObject();
        wallMapId_ = in.readInt();
        levelDarkFactor_ = (int[]) in.readObject();
        levelDir_ = (String[]) in.readObject();

        // Object count, written by save from mapParams_.size(). Each object then follows as a code
        // char and its own data.
        int maps = in.readInt();
        for (int i = 0; i < maps; i++) {
            loadMapParam(in);
        }
        // The flag is taken from the stream as saved, not recomputed from the list read next.
        isMapChanging_ = in.readBoolean();
        // Each list replaces its field with a new synchronized wrapper, and that wrapper becomes
        // the lock addMapToChange and removeMapToChange use from now on.
        mapsToChange_ = Collections.synchronizedList((List<MapPointParam>) in.readObject());
        projectileParams_ = Collections.synchronizedList((List<ProjectileParam>) in.readObject());
        poisonCloudParams_ = Collections.synchronizedList((List<PoisonCloudParam>) in.readObject());
        fluxCageParams_ = Collections.synchronizedList((List<FluxCageParam>) in.readObject());
        // Only saves with version 2 or higher carry the footprint list. For older ones, the field
        // stays the empty list clear() left.
        if (PlayData.saveVersion_ >= 2) {
            footPrintParams_ = Collections.synchronizedList((List<FootPrintParam>) in.readObject());
        }
        isAutoMap_ = in.readBoolean();
        autoMap_ = (char[][][]) in.readObject();
    }

    /**
     * ゲームのセーブデータから、個別のマップパラメータの情報を読み込む。
     * @param in セーブデータの読み込み用ストリーム
     */
    public static void loadMapParam(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads one object: a code char, then that class's own load. It uses the same
        // code-to-class table as createMapParam. The object is registered under the ID its load
        // restored, not under mapCount_, so the loaded grid's IDs point at the right objects. A
        // code not listed registers nothing and reads no more bytes.
        MapParam newMap = null;
        try {
            char mapId;
            mapId = in.readChar();
            switch (mapId) {
                case '>': {
                    StairsParam tmp = new StairsParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 'a': {
                    AltarParam tmp = new AltarParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 'd': {
                    DoorParam tmp = new DoorParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 'E': {
                    EventSquareParam tmp = new EventSquareParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 'f': {
                    FountainParam tmp = new FountainParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 'F': {
                    FDecorationParam tmp = new FDecorationParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 'g': {
                    GeneratorParam tmp = new GeneratorParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 'G': {
                    PowerGemParam tmp = new PowerGemParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case '!': {
                    StormbringerParam tmp = new StormbringerParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 'l': {
                    LauncherParam tmp = new LauncherParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 'm': {
                    MirrorParam tmp = new MirrorParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 'P': {
                    PillarParam tmp = new PillarParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 'p': {
                    PitParam tmp = new PitParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 'y': {
                    FulYaPitParam tmp = new FulYaPitParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case '/': {
                    WallSwitchParam tmp = new WallSwitchParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 's': {
                    FloorSwitchParam tmp = new FloorSwitchParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 'D': {
                    DecorationParam tmp = new DecorationParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 't': {
                    TeleportParam tmp = new TeleportParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case '}': {
                    SconceParam tmp = new SconceParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 'w': {
                    WritingParam tmp = new WritingParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 'S': {
                    MultFloorSwitchParam tmp = new MultFloorSwitchParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case '\\': {
                    MultWallSwitchParam tmp = new MultWallSwitchParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case '0':
                case '1':
                case '2':
                case 'i':
                    // The plain MapParam gets the code read from the stream, so getMapId returns
                    // it on the next save.
                    newMap = new MapParam(mapId);
                    newMap.load(in);
                    break;
                case '[': {
                    AlcoveParam tmp = new AlcoveParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case ']': {
                    OneAlcoveParam tmp = new OneAlcoveParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
                case 'W': {
                    GameWinParam tmp = new GameWinParam();
                    newMap = tmp;
                    tmp.load(in);
                    break;
                }
            }
        } catch (IOException ex) {
            // An IOException is printed and then rethrown, so load stops. ClassNotFoundException
            // passes through without the print.
            ex.printStackTrace();
            throw ex;
        }
        if (newMap != null) {
            mapParams_.put(newMap.getUId(), newMap);
        }
    }

    /**
     * セーブデータの保存。
     * @param out セーブデータの保存用ストリーム
     * @throws IOException 書き込み失敗
     *
     */
    public static void save(ObjectOutputStream out) throws IOException {
        // Write order must match load's reads one for one.
        out.writeInt(mapCount_);
        out.writeInt(mapLv_);
        out.writeInt(mapWidth_);
        out.writeInt(mapHeight_);
        out.writeObject(mapData_);
        out.writeInt(wallMapId_);
        out.writeObject(levelDarkFactor_);
        out.writeObject(levelDir_);

        // The count comes first so load knows how many loadMapParam calls to make. HashMap
        // iteration order is not fixed, but each object carries its own ID, so order does not
        // matter on reload.
        out.writeInt(mapParams_.size());
        int key;

        for (Iterator<Integer> it = mapParams_.keySet().iterator(); it.hasNext();) {
            key = it.next();
            MapParam m = mapParams_.get(key);
            // The code char goes before each object so loadMapParam can choose the subclass before
            // reading its data.
            out.writeChar(m.getMapId());
            m.save(out);
        }

        out.writeBoolean(isMapChanging_);
        out.writeObject(mapsToChange_);
        out.writeObject(projectileParams_);
        out.writeObject(poisonCloudParams_);
        out.writeObject(fluxCageParams_);
        // Always written, even though load reads it only when PlayData.saveVersion_ is at least 2.
        out.writeObject(footPrintParams_);
        out.writeBoolean(isAutoMap_);
        out.writeObject(autoMap_);
    }

    /**
     * 全マップオブジェクトの、パーティとモンスターの存在フラグを下げる。
     */
    public static void clearPartyAndMonsterFlags() {
        // Only objects registered in mapParams_ are reset. Both flags go false on each one.
        MapParam m;
        for (Iterator<Map.Entry<Integer, MapParam>> it = mapParams_.entrySet().iterator(); it.hasNext();) {
            m = it.next().getValue();
            m.hasParty_ = false;
            m.hasMons_ = false;
        }


    }

    /**
     * 引数の座標のオートマップを更新し、その周囲3マスのオートマップもチェックする。
     * @param point 座標
     * @param dir 方向
     */
    public static void setAutoMap(MapPointParam point, int dir) {
        // With the auto-map off, neither this square nor its neighbours are touched.
        if (!isAutoMap_) {
            return;
        }
        MapParam m = getMapParam(point);

        // Defaults to '0', which is what any code not listed below writes. For 'S', 's', 'p' and
        // 't', a square already showing that char keeps it. A pit drawn as 'p' therefore stays 'p'
        // after isOpen_ and isIllusionary_ are both false.
        char set = '0';
        switch (m.getMapId()) {
            case 'S':
                if (getAutoMap(point) == 'S' || ((MultFloorSwitchParam) m).hasPic_) {
                    set = 'S';
                }
                break;
            case 's':
                if (getAutoMap(point) != 's' && !((FloorSwitchParam) m).hasPic_) {
                    set = '0';
                } else {
                    set = 's';
                }
                break;
            case 'p':
                if (getAutoMap(point) == 'p' || ((PitParam) m).isOpen_ || ((PitParam) m).isIllusionary_) {
                    set = 'p';
                }
                break;
            case 't':
                if (getAutoMap(point) == 't' || ((TeleportParam) m).isVisible_ && ((TeleportParam) m).isOn_) {
                    set = 't';
                }
                break;
            case 'd':
                set = 'd';
                break;
            case '2':
                set = '2';
                break;
            case 'E':
                set = 'E';
                break;
            case 'F':
                set = 'F';
                break;
            case 'g':
                // Only a generator whose monsterId_ is 10 is drawn. Any other generator stays '0'.
                if (((GeneratorParam) m).monsterId_ == 10) {
                    set = 'g';
                }
                break;
            case '>':
                // Stairs show '<' when goesUp_ is true and '>' otherwise. As the last case, it
                // needs no break.
                set = ((StairsParam) m).goesUp_ ? '<' : '>';
        }
        // The square itself is written before its neighbours are checked.
        autoMap_[point.level_][point.xx_][point.yy_] = set;
        MapPointParam check;
        // Three neighbours are checked, each with the number of the step that reaches it: 0 is
        // y-1, 1 is x-1, 2 is y+1, and 3 is x+1. The three are the square in direction dir, in
        // dir+1 and in dir+3 (mod 4); the square in dir+2 is skipped. For dir 0: (x,y-1) with 0,
        // (x-1,y) with 1, (x+1,y) with 3, and (x,y+1) is skipped. Each check works on a clone, so
        // point is unchanged.
        switch (dir) {
            case 0:
                check = point.clone();
                check.yy_--;
                checkAutoMap(check, dir);
                break;
            case 1:
                check = point.clone();
                check.xx_--;
                checkAutoMap(check, dir);
                break;
            case 2:
                check = point.clone();
                check.yy_++;
                checkAutoMap(check, dir);
                break;
            default:
                check = point.clone();
                check.xx_++;
                checkAutoMap(check, dir);
                break;
        }
        switch (dir) {
            case 0:
                check = point.clone();
                check.xx_--;
                checkAutoMap(check, (dir + 1) % 4);
                break;
            case 1:
                check = point.clone();
                check.yy_++;
                checkAutoMap(check, (dir + 1) % 4);
                break;
            case 2:
                check = point.clone();
                check.xx_++;
                checkAutoMap(check, (dir + 1) % 4);
                break;
            default:
                check = point.clone();
                check.yy_--;
                checkAutoMap(check, (dir + 1) % 4);
                break;
        }
        switch (dir) {
            case 0:
                check = point.clone();
                check.xx_++;
                checkAutoMap(check, (dir + 3) % 4);
                break;
            case 1:
                check = point.clone();
                check.yy_--;
                checkAutoMap(check, (dir + 3) % 4);
                break;
            case 2:
                check = point.clone();
                check.xx_--;
                checkAutoMap(check, (dir + 3) % 4);
                break;
            default:
                check = point.clone();
                check.yy_++;
                checkAutoMap(check, (dir + 3) % 4);
                break;
        }
    }

    /**
     * 引数の座標が対応するオートマップ上に意味のある地形が存在するかをチェック、オートマップの上書きを行う。
     * @param point 座標
     * @param dir 方向
     */
    public static void checkAutoMap(MapPointParam point, int dir) {
        // A neighbour may lie off the map, so bounds are checked before any grid access. Only x
        // and y are tested.
        if (isMapOver(point.xx_, point.yy_)) {
            return;
        }
        // m is used without a null check, so every in-bounds square must hold a registered ID.
        MapParam m = getMapParam(point);
        char set;

        switch (m.getMapId()) {
            // A multi floor switch is drawn as 's'. It is kept if the cell already shows 's' or if
            // hasPic_ is set, and is '0' otherwise.
            case 'S':
                if (getAutoMap(point) == 's' || ((MultFloorSwitchParam) m).hasPic_) {
                    set = 's';
                } else {
                    set = '0';
                }
                break;
            case 's':
                if (getAutoMap(point) != 's' && !((FloorSwitchParam) m).hasPic_) {
                    set = '0';
                } else {
                    set = 's';
                }
                break;
            case 'p':
                // A pit is drawn when it already shows 'p', is open, or is illusionary. Otherwise
                // it is '0'.
                if (getAutoMap(point) != 'p' && !((PitParam) m).isOpen_ && !((PitParam) m).isIllusionary_) {
                    set = '0';
                } else {
                    set = 'p';
                }
                break;
            case 't':
                // A teleporter is drawn only if it already shows 't' or is both visible and on.
                if (getAutoMap(point) != 't' && !(((TeleportParam) m).isVisible_ && ((TeleportParam) m).isOn_)) {
                    set = '0';
                } else {
                    set = 't';
                }
                break;
            // Codes 'd', 'P', '1' and 'F' are drawn every time, whatever the cell showed before.
            case 'd':
                set = 'd';
                break;
            case 'P':
                set = 'P';
                break;
            case '1':
                set = '1';
                break;
            // Codes 'i', '2' and 'E' only keep a mark the cell already has and otherwise become
            // '0'. setAutoMap writes '2' and 'E' directly on the square it is called for.
            case 'i':
                if (getAutoMap(point) == 'i') {
                    set = 'i';
                } else {
                    set = '0';
                }
                break;
            case '2':
                if (m.getMapId() != getAutoMap(point)) {
                    set = '0';
                } else {
                    set = '2';
                }
                break;
            case 'E':
                if (m.getMapId() != getAutoMap(point)) {
                    set = '0';
                } else {
                    set = 'E';
                }
                break;
            case 'F':
                set = 'F';
                break;
            case 'g':
                // Same monsterId_ 10 rule as setAutoMap, but here any other generator is written
                // back as '0'.
                if (((GeneratorParam) m).monsterId_ == 10) {
                    set = 'g';
                } else {
                    set = '0';
                }
                break;
            // A launcher keeps 'l' only if the cell already shows it. Otherwise the cell shows
            // '1', the char code '1' squares get.
            case 'l':
                if (m.getMapId() == getAutoMap(point)) {
                    set = 'l';
                } else {
                    set = '1';
                }
                break;

            // The cast requires stairs to be a SidedWallParam. Stairs are drawn as '<' or '>' only
            // when side_ equals the dir of the step that reached them. Checked from any other
            // step, they show '1'.
            case '>':
                if (((SidedWallParam) m).side_ == dir) {
                    set = ((StairsParam) m).goesUp_ ? '<' : '>';
                } else {
                    set = '1';
                }
                break;
            // These sided objects show their own code only when side_ matches dir; otherwise they
            // show '1'. A square with side_ 0 reached by the dir-0 step (y-1) shows its code,
            // while the same square reached by the dir-1 step shows '1'.
            case 'w':
            case 'a':
            case 'f':
            case ']':
                if (((SidedWallParam) m).side_ == dir) {
                    set = m.getMapId();
                } else {
                    set = '1';
                }
                break;
            // Once a mirror, sconce or decoration shows its own code, it keeps it from any
            // direction. Before that, the side_ rule applies.
            case 'm':
            case '}':
            case 'D':
                if (m.getMapId() != getAutoMap(point)) {
                    if (((SidedWallParam) m).side_ == dir) {
                        set = m.getMapId();
                    } else {
                        set = '1';
                    }
                } else {
                    set = m.getMapId();
                }

                break;
            case '/':
                WallSwitchParam wall = (WallSwitchParam) m;
                // Picture numbers 2, 6, 7, 8, 14 and 15 keep '/' only if it is already drawn.
                // Otherwise picture 2 gives '1' and the rest give 'D'. Any other picture number
                // always gives '/'.
                switch (wall.picNumber_) {
                    case 2:
                    case 6:
                    case 7:
                    case 8:
                    case 14:
                    case 15:
                        if (getAutoMap(point) == '/') {
                            set = '/';
                        } else if (wall.picNumber_ == 2) {
                            set = '1';
                        } else {
                            set = 'D';
                        }
                        break;
                    default:
                        set = '/';
                }
                break;
            case '\\':
                MultWallSwitchParam multWall = (MultWallSwitchParam) m;
                // Uses the same picture-number rule as a single wall switch and writes '/' too,
                // not the '\\' code.
                switch (multWall.picNumber_) {
                    case 2:
                    case 6:
                    case 7:
                    case 8:
                    case 14:
                    case 15:
                        if (getAutoMap(point) == '/') {
                            set = '/';
                        } else if (multWall.picNumber_ == 2) {
                            set = '1';
                        } else {
                            set = 'D';
                        }
                        break;
                    default:
                        set = '/';
                }
                break;
            case '[':
                // Code '[' is always drawn as ']' and does not depend on side_.
                set = ']';
                break;

            default:
                // Any code not listed, including '0', 'G', '!', 'y' and 'W', is drawn as '0'.
                set = '0';
        }

        // This method does not test isAutoMap_ itself. setAutoMap tests it before calling here,
        // but any other caller writes the cell regardless.
        autoMap_[point.level_][point.xx_][point.yy_] = set;
    }
}
