/*
 * Defines the shared numeric and character codes for a dungeon game. The codes cover capacities,
 * party limits, id numbers for monsters, items, spells and jobs, map cell symbols, hit kinds,
 * directions, movement, switch and action behaviours, and default settings. Every member is a
 * public static final primitive with a constant initializer, so the class holds no state and needs
 * no instance or call order. Most codes come in runs of consecutive integers. Some runs start at
 * zero and others start at a higher base, with unused numbers between runs. A few names share one
 * value, which matters when ids are compared or used as switch labels.
 */
package zaldaTra.param;

/**
 * Every field is a compile-time constant, so the Java compiler copies each value into the classes
 * that reference it. After a value here changes, every class that uses it must be recompiled, or
 * that class keeps the old number.
 */
public class Def {
    
    /**
     * Currently 2. Because the value is inlined at build time, code compiled against this class
     * carries whatever number was here when that code was built.
     */
    public static final int SAVE_VERSION = 2;
    
    /**
     * Four hero slots. This matches the four ITEM_HERO_0n_BONE ids 0 to 3 and the four job ids 0
     * to 3 further down.
     */
    public static final int MAX_HEROES_CAPACITY = 4;
    
    public static final int CHEST_CAPACITY = 12;
    
    /**
     * Four location codes, 0 to 3, with no gaps. Any int outside 0..3 matches none of them.
     */
    public static final int ITEM_LOCATION_HERO = 0;
    public static final int ITEM_LOCATION_MONSTER = 1;
    public static final int ITEM_LOCATION_MAP = 2;
    public static final int ITEM_LOCATION_THROW = 3;
    
    /**
     * Each size code equals its suffix, so ITEM_SIZE_n is n and the five codes cover 0 to 4.
     */
    public static final int ITEM_SIZE_0 = 0;
    public static final int ITEM_SIZE_1 = 1;
    public static final int ITEM_SIZE_2 = 2;
    public static final int ITEM_SIZE_3 = 3;
    public static final int ITEM_SIZE_4 = 4;
    
    /**
     * The job ids below run from 0 to 3, so this value of 4 works as an exclusive bound. A loop
     * with j < JOB_MAX visits each job exactly once.
     */
    public static final int JOB_MAX = 4;
    
    /**
     * The six HURT_ ids below run from 0 to 5. An array of HURT_CAPACITY entries therefore has
     * exactly one slot per id, and HURT_WEAPON (5) is its last index.
     */
    public static final int HURT_CAPACITY = 6;
    public static final int HURT_HEAD = 0;
    public static final int HURT_TORSO = 1;
    public static final int HURT_LEGS = 2;
    public static final int HURT_FEET = 3;
    public static final int HURT_HAND = 4;
    public static final int HURT_WEAPON = 5;
    
    public static final int MONSTER_INVALID = 0;
    /**
     * Monster ids run from 0 to 27 with no gaps across the blank-line groups below, so each value
     * in that range names exactly one MONSTER_ constant from MONSTER_MUMMY onward.
     */
    public static final int MONSTER_MUMMY = 0;
    public static final int MONSTER_SCREAMER = 1;
    public static final int MONSTER_GIGGLER = 2;
    public static final int MONSTER_ROCK_PILE = 3;
    public static final int MONSTER_SLIME = 4;
    public static final int MONSTER_WING_EYE = 5;
    public static final int MONSTER_GHOST = 6;
    public static final int MONSTER_MUNCHER = 7;
    public static final int MONSTER_SKELETON = 8;
    
    public static final int MONSTER_WORM = 9;
    public static final int MONSTER_FIRE_ELEMENT = 10;
    public static final int MONSTER_WATER_ELEMENT = 11;
    public static final int MONSTER_GOBLIN = 12;
    public static final int MONSTER_GIANT_RAT = 13;
    public static final int MONSTER_ANT_MAN = 14;
    public static final int MONSTER_BEHOLDER = 15;
    
    public static final int MONSTER_COUATYL = 16;
    public static final int MONSTER_FADER = 17;
    public static final int MONSTER_TENTACLE_BEAST = 18;
    
    public static final int MONSTER_SCORPION = 19;
    public static final int MONSTER_DEMON = 20;
    public static final int MONSTER_DETH_KNIGHT = 21;
    public static final int MONSTER_SPIDER = 22;
    public static final int MONSTER_STONE_GOLEM = 23;
    public static final int MONSTER_SORCERER = 24;
    public static final int MONSTER_DRAGON = 25;
    public static final int MONSTER_LOAD_CHAOS = 26;
    public static final int MONSTER_DEMON_LOAD = 27;
    
    /**
     * Set to the highest monster id, 27. Because ids start at 0, there are 28 monsters from
     * MONSTER_MUMMY to MONSTER_DEMON_LOAD. A loop with j < ORIGINAL_MOBSTER_NUM covers 0..26 and
     * stops before MONSTER_DEMON_LOAD. A loop with j <= ORIGINAL_MOBSTER_NUM covers all 28.
     */
    public static final int ORIGINAL_MOBSTER_NUM = MONSTER_DEMON_LOAD;
    
    public static final int TOUCH_RECT_LENGTH = 5;
    
    /**
     * The TYPE_ and ITEM_TYPE_ groups carry identical values name for name, 0 to 8. For example,
     * TYPE_FOOD and ITEM_TYPE_FOOD are both 7, so a value from one group compares equal to its
     * partner in the other.
     */
    public static final int TYPE_WEAPON = 0;
    public static final int TYPE_SHIELD = 1;
    public static final int TYPE_HEAD = 2;
    public static final int TYPE_TORSO = 3;
    public static final int TYPE_NECK = 4;
    public static final int TYPE_LEGS = 5;
    public static final int TYPE_FEET = 6;
    public static final int TYPE_FOOD = 7;
    public static final int TYPE_OTHER = 8;
    
    public static final int ITEM_TYPE_WEAPON = 0;
    public static final int ITEM_TYPE_SHIELD = 1;
    public static final int ITEM_TYPE_HEAD = 2;
    public static final int ITEM_TYPE_TORSO = 3;
    public static final int ITEM_TYPE_NECK = 4;
    public static final int ITEM_TYPE_LEGS = 5;
    public static final int ITEM_TYPE_FEET = 6;
    public static final int ITEM_TYPE_FOOD = 7;
    public static final int ITEM_TYPE_OTHER = 8;
    
    /**
     * Defaults for the adjustable options. They are constants and cannot change at run time, so
     * any value the player picks must be held in other fields and fall back to these.
     */
    public static final boolean DEF_BACKGROUND = true;
    public static final int DEF_SOUND_VOL = 100;
    public static final int DEF_GAME_SPEED = 45;
    public static final int DEF_GAME_DIFFICULTY = 0;
    public static final boolean DEF_THROW_ITEM_PICKUP = false;
    
    /**
     * Three spell kinds, numbered 0 to 2.
     */
    public static final int SPELL_TYPE_POTION = 0;
    public static final int SPELL_TYPE_PROJECTILE = 1;
    public static final int SPELL_TYPE_SPECIAL = 2;
    
    /**
     * Spell ids are not contiguous. They spread from 0 up to 666 with large gaps, so they suit
     * equality tests or a switch rather than indexing a small array.
     */
    public static final int SPELL_ANTIDOTE_POTION = 25;
    
    public static final int SPELL_FUSE = 0;
    /**
     * SPELL_HIT and SPELL_STAMINA_POTION both equal 1. A Java switch cannot list both as case
     * labels, because duplicate constant labels fail to compile, and an equality test for one is
     * also true for the other.
     */
    public static final int SPELL_HIT = 1;
    public static final int SPELL_STAMINA_POTION = 1;
    public static final int SPELL_HEALTH_POTION = 2;
    public static final int SPELL_NOTHING_BUT_WIND_BIND = 3;
    public static final int SPELL_MAGIC_TORCH = 4;
    public static final int SPELL_MAGIC_ARROW = 7;
    public static final int SPELL_DOOR_OPEN = 6;
    /**
     * SPELL_SHIELD_PARTY and SPELL_DEFENSE_BOOST_PARTY are both 14, so the same switch-label and
     * equality rule applies to this pair.
     */
    public static final int SPELL_SHIELD_PARTY = 14;
    public static final int SPELL_DEFENSE_BOOST_PARTY = 14;
    public static final int SPELL_SHIELD_POTION = 15;
    public static final int SPELL_POISON_CLOUD = 31;
    public static final int SPELL_FIRE_BALL = 44;
    public static final int SPELL_FUL_BOMB = 46;
    public static final int SPELL_HARM_NON_MATERIAL = 52;
    public static final int SPELL_POISON_MISSLE = 51;
    public static final int SPELL_MAGIC_FOOT_PRINTS = 152;
    public static final int SPELL_WISDOM_POTION = 153;
    public static final int SPELL_VITALITY_POTION = 154;
    public static final int SPELL_DEX_POTION = 352;
    public static final int SPELL_INTELLIGENCE_POTION = 353;
    public static final int SPELL_FLOAT = 344;
    public static final int SPELL_LIGHT = 345;
    public static final int SPELL_DISPELL_ILLUSION = 322;
    public static final int SPELL_SHIELD_PARTY_MAGIC = 643;
    public static final int SPELL_REMOVE_CURSE_POTION = 553;
    public static final int SPELL_MAGIC_VISION = 325;
    public static final int SPELL_INVISIBLILITY = 326;
    public static final int SPELL_MANA_POTION = 655;
    
    /**
     * Spell ids and item ids overlap in value. 121 and 122 here equal ITEM_HEAD_CASQUE_N_COIF and
     * ITEM_HEAD_ARMET, and SPELL_ANTIDOTE_POTION (25) equals ITEM_REMOVE_CURSE. A bare int can
     * only be read correctly when it is known which group it came from.
     */
    public static final int SPELL_MAGIC_SWORD = 121;
    public static final int SPELL_MAGIC_BOW = 122;
    
    public static final int SPELL_ARC_BOLT = 642;
    public static final int SPELL_MAGIC_RESIST_BOOST_PARTY = 64;
    public static final int SPELL_ZO_KATH_RA = 635;
    
    public static final int SPELL_FIRE_SHIELD = 454;
    
    public static final int SPELL_SILENCE = 523;
    public static final int SPELL_STR_POTION = 451;
    public static final int SPELL_VEN_BOMB = 61;
    public static final int SPELL_BOLT_BOMB = 365;
    public static final int SPELL_DETECT_CURSE = 364;
    public static final int SPELL_FEEBLE_MIND = 363;
    public static final int SPELL_SLOW = 362;
    public static final int SPELL_LIGHTNING_BOLT = 335;
    public static final int SPELL_STRIP_DEFENSES = 664;
    public static final int SPELL_DRAIN_LIFE = 666;
    public static final int SPELL_ANTI_SILENCE_POTION = 654;
    public static final int SPELL_DARKNESS = 546;
    public static final int SPELL_WEAKNESS = 461;
    public static final int SPELL_MAGIC_RESIST_POTION = 653;
    
    /**
     * Hit kinds use eight values within 0..8, with 1 unassigned. They are listed out of order, so
     * the last line does not show the highest or next free code.
     */
    public static final int FUSE_HIT = 6;
    public static final int DOOR_HIT = 3;
    public static final int WEAPON_HIT = 0;
    public static final int PROJWEAPON_HIT = 5;
    public static final int POISON_HIT = 2;
    public static final int STORM_HIT = 4;
    
    public static final int FIRE_HIT = 8;
    
    public static final int DRAIN_HIT = 7;
    
    /**
     * MAP_INVALID is an int 0, while the other MAP_ codes are chars. The char '0' used for
     * MAP_FLOOR has code 48, not 0, so comparing an int 0 with MAP_FLOOR after widening gives
     * false.
     */
    public static final int MAP_INVALID = 0;
    /**
     * Each cell kind is one char. A map can therefore be held as text with one char per cell and
     * each char matched against these constants. The symbols are all distinct, so a cell matches
     * at most one of them.
     */
    public static final char MAP_FLOOR = '0';
    public static final char MAP_WALL = '1';
    public static final char MAP_FAKE_WALL = '2';
    public static final char MAP_STAIRS = '>';
    public static final char MAP_STAIRS_UP = '<';
    public static final char MAP_TELEPORT = 't';
    public static final char MAP_WRITING = 'w';
    public static final char MAP_POWER_GEM = 'G';
    public static final char MAP_ALCOVE = '[';
    public static final char MAP_ONE_ALCOVE = ']';
    public static final char MAP_DOOR = 'd';
    public static final char MAP_PILLAR = 'P';
    public static final char MAP_WALL_SWITCH = '/';
    public static final char MAP_FLOOR_SWITCH = 's';
    public static final char MAP_MULTI_FLOOR_SWITCH = 'S';
    public static final char MAP_GENERATOR = 'g';
    public static final char MAP_EVENT = 'E';
    public static final char MAP_PIT = 'p';
    public static final char MAP_ALTAR = 'a';
    /**
     * The literal '\\' is the escape for one backslash character, not two.
     */
    public static final char MAP_MULTI_WALL_SWITCH = '\\';
    public static final char MAP_FOUNTAIN = 'f';
    public static final char MAP_MIRROR = 'm';
    public static final char MAP_FUL_YA_PIT = 'y';
    public static final char MAP_DECORATION = 'D';
    public static final char MAP_LUNCHER = 'l';
    public static final char MAP_INVISIBLE_WALL = 'i';
    public static final char MAP_STORMBRINGER = '!';
    public static final char MAP_GAME_WIN = 'W';
    public static final char MAP_FLOOR_DECORATION = 'F';
    
    public static final int ITEM_INVALID = 0;
    /**
     * Each bone id equals its hero index: ITEM_HERO_0n_BONE is n. For example, index 2 gives
     * ITEM_HERO_02_BONE, which is 2.
     */
    public static final int ITEM_HERO_00_BONE = 0;
    public static final int ITEM_HERO_01_BONE = 1;
    public static final int ITEM_HERO_02_BONE = 2;
    public static final int ITEM_HERO_03_BONE = 3;
    /**
     * Ids 4 to 25 continue straight on from the bone ids with no gaps.
     */
    public static final int ITEM_SCROLL = 4;
    public static final int ITEM_CHEST = 5;
    public static final int ITEM_FIST_FOOT = 6;
    public static final int ITEM_FLASK = 7;
    public static final int ITEM_COMPASS = 8;
    public static final int ITEM_TORCH = 9;
    public static final int ITEM_HEALTH_POTION = 10;
    public static final int ITEM_STAMINA_POTION = 11;
    public static final int ITEM_MANA_POTION = 12;
    public static final int ITEM_STRENGTH_POTION = 13;
    public static final int ITEM_DEXTERITY_POTION = 14;
    public static final int ITEM_VITALITY_POTION = 15;
    public static final int ITEM_INTELLIGENCE_POTION = 16;
    public static final int ITEM_WISDOM_POTION = 17;
    public static final int ITEM_SHIELD_POTION = 18;
    public static final int ITEM_RESISTANCE_POTION = 19;
    public static final int ITEM_ANTI_VENOM = 20;
    public static final int ITEM_FUL_BOMB = 21;
    public static final int ITEM_VEN_BOMB = 22;
    public static final int ITEM_BOLT_BOMB = 23;
    public static final int ITEM_ANTI_SILENCE = 24;
    public static final int ITEM_REMOVE_CURSE = 25;
    
    /**
     * This block runs from 51 to 59, then from 61 to 84. The number 60 is left unassigned, so a
     * range test over 51..84 would include one id that names nothing.
     */
    public static final int ITEM_GOLD_COIN = 51;
    public static final int ITEM_SILVER_COIN = 52;
    public static final int ITEM_COPPER_COIN = 53;
    public static final int ITEM_GOR_COIN = 54;
    public static final int ITEM_BLUE_GEM = 55;
    public static final int ITEM_GREEN_GEM = 56;
    public static final int ITEM_ORANGE_GEM = 57;
    public static final int ITEM_SAR_CRYSTAL = 58;
    public static final int ITEM_RA_CRYSTAL = 59;
    
    public static final int ITEM_WORM_ROUND = 61;
    public static final int ITEM_APPLE = 62;
    public static final int ITEM_CORN = 63;
    public static final int ITEM_BREAD = 64;
    public static final int ITEM_SCREAMER_SLICE = 65;
    public static final int ITEM_CHEESE = 66;
    public static final int ITEM_DRUMSTICK = 67;
    public static final int ITEM_SHANK = 68;
    public static final int ITEM_DRAGON_STEAK = 69;
    public static final int ITEM_GOOD_BERRIES = 70;
    public static final int ITEM_LOCK_PINCKS = 71;
    public static final int ITEM_WATER_FLASK = 72;
    public static final int ITEM_WATER_SKIN = 73;
    public static final int ITEM_ASHES = 74;
    public static final int ITEM_BONES = 75;
    public static final int ITEM_BOULDER = 76;
    public static final int ITEM_MAGNIFIER = 77;
    public static final int ITEM_MIRROR_OF_DAWN = 78;
    public static final int ITEM_CORBAMITE = 79;
    public static final int ITEM_ZO_KATH_RA = 80;
    public static final int ITEM_ROPE = 81;
    public static final int ITEM_CORBUM_ORE = 82;
    public static final int ITEM_STICK = 83;
    public static final int ITEM_RABBIT_FOOT = 84;
    
    /**
     * Ids 85 to 97 are contiguous. Numbers 98 to 100 are unused before the next block starts at
     * 101.
     */
    public static final int ITEM_GRAPPLE = 85;
    public static final int ITEM_NECK_CAPE = 86;
    public static final int ITEM_NECK_CLOAK_OF_NIGHT = 87;
    public static final int ITEM_NECK_CHOKER = 88;
    public static final int ITEM_NECK_ILLUMLET = 89;
    public static final int ITEM_NECK_MOONSTONE = 90;
    public static final int ITEM_NECK_JEWEL_SYMAL = 91;
    public static final int ITEM_NECK_EKKHARD_CROSS = 92;
    public static final int ITEM_NECK_GEM_OF_AGES = 93;
    public static final int ITEM_NECK_PENDANT_FERAL = 94;
    public static final int ITEM_NECK_THE_HELLION = 95;
    public static final int ITEM_NECK_SYMBOL_OF_RA = 96;
    public static final int ITEM_NECK_SYMBOL_OF_SAR = 97;
    
    /**
     * The next five runs each start at a fixed base with unused numbers between them: 101–109,
     * 116–131, 136–150, 156–171 and 176–187. A range test on one run cannot accidentally include
     * an id from a neighbouring run.
     */
    public static final int ITEM_HIDE_SHIELD = 101;
    public static final int ITEM_BUCKLER = 102;
    public static final int ITEM_SMALL_SHIELD = 103;
    public static final int ITEM_WOODEN_SHIELD = 104;
    public static final int ITEM_LARGE_SHIELD = 105;
    public static final int ITEM_LYTE_SHIELD = 106;
    public static final int ITEM_SAR_SHIELD = 107;
    public static final int ITEM_DRAGON_SHIELD = 108;
    public static final int ITEM_RA_SHIELD = 109;
    
    public static final int ITEM_HEAD_CALISTA = 116;
    public static final int ITEM_HEAD_CROWN_OF_NERRA = 117;    
    public static final int ITEM_HEAD_BERSERKER_HELM = 118;    
    public static final int ITEM_HEAD_BASINET = 119;    
    public static final int ITEM_HEAD_HELMET = 120;    
    public static final int ITEM_HEAD_CASQUE_N_COIF = 121;    
    public static final int ITEM_HEAD_ARMET = 122;
    public static final int ITEM_HEAD_DEXHELM = 123;
    public static final int ITEM_HEAD_LYTE_HELM = 124;
    public static final int ITEM_HEAD_SAR_HELM = 125;
    public static final int ITEM_HEAD_DRAGON_HELM = 126;
    public static final int ITEM_HEAD_RA_HELM = 127;
    public static final int ITEM_HEAD_SAR_CIRCLET = 128;
    public static final int ITEM_HEAD_RA_CIRCLET = 129;
    public static final int ITEM_HEAD_EXECUTIONERS_HOOD = 130;
    public static final int ITEM_HEAD_ELVEN_CIRC = 131;
    
    public static final int ITEM_TORSO_HALTER = 136;
    public static final int ITEM_TORSO_ROBE = 137;
    public static final int ITEM_TORSO_FINE_ROBE = 138;
    public static final int ITEM_TORSO_GHI = 139;
    public static final int ITEM_TORSO_LEATHER_JERKIN = 140;
    public static final int ITEM_TORSO_ELVEN_DUBLET = 141;
    public static final int ITEM_TORSO_MAIL_AKETON = 142;
    public static final int ITEM_TORSO_TORSO_PLATE = 143;
    public static final int ITEM_TORSO_MITHRIL_AKETON = 144;
    public static final int ITEM_TORSO_LYTE_PLATE = 145;
    public static final int ITEM_TORSO_SAR_PLATE = 146;
    public static final int ITEM_TORSO_DRAGON_PLATE = 147;
    public static final int ITEM_TORSO_RA_PLATE = 148;
    public static final int ITEM_TORSO_SAR_ROBE = 149;
    public static final int ITEM_TORSO_RA_ROBE = 150;
    
    public static final int ITEM_LEGS_BARBARIAN_HIDE = 156;
    public static final int ITEM_LEGS_ROBE = 157;
    public static final int ITEM_LEGS_FINE_ROBE = 158;
    public static final int ITEM_LEGS_GHI_TROUSERS = 159;
    public static final int ITEM_LEGS_LEATHER_PANTS = 160;
    public static final int ITEM_LEGS_ELVEN_HUKE = 161;
    public static final int ITEM_LEGS_LEG_MAIL = 162;
    public static final int ITEM_LEGS_LEG_PLATE = 163;
    public static final int ITEM_LEGS_MITHRIL_LEG = 164;
    public static final int ITEM_LEGS_LYTE_POLEYN = 165;
    public static final int ITEM_LEGS_SAR_POLEYN = 166;
    public static final int ITEM_LEGS_DRAGON_POLEYN = 167;
    public static final int ITEM_LEGS_RA_POLEYN = 168;
    public static final int ITEM_LEGS_POWERTOWERS = 169;
    public static final int ITEM_LEGS_SAR_ROBE = 170;
    public static final int ITEM_LEGS_RA_ROBE = 171;
    
    public static final int ITEM_FEET_SANDALS = 176;
    public static final int ITEM_FEET_LEATHER_BOOTS = 177;
    public static final int ITEM_FEET_BLACK_BOOTS = 178;
    public static final int ITEM_FEET_ELVEN_BOOTS = 179;
    public static final int ITEM_FEET_MAIL_HOSEN = 180;
    public static final int ITEM_FEET_FOOT_PLATE = 181;
    public static final int ITEM_FEET_MITHRIL_HOSEN = 182;
    public static final int ITEM_FEET_LYTE_GREAVE = 183;
    public static final int ITEM_FEET_SAR_GREAVE = 184;
    public static final int ITEM_FEET_DRAGON_GREAVE = 185;
    public static final int ITEM_FEET_RA_GREAVE = 186;
    public static final int ITEM_FEET_BOOTS_OF_SPEED = 187;
    
    /**
     * Ids from 200 to 219 are contiguous, then 221–223, 226–230, 236–252 and 256–261. The numbers
     * 220, 224, 225, 231–235 and 253–255 are unassigned.
     */
    public static final int ITEM_WEAPON_FALCHION = 200;
    public static final int ITEM_WEAPON_SWORD = 201;
    public static final int ITEM_WEAPON_SABRE = 202;
    public static final int ITEM_WEAPON_SAMURAI_SWORD = 203;
    public static final int ITEM_WEAPON_RAPIER = 204;
    public static final int ITEM_WEAPON_DELTA = 205;
    public static final int ITEM_WEAPON_DIAMOND_EDGE = 206;
    public static final int ITEM_WEAPON_THE_INQUISITOR = 207;
    public static final int ITEM_WEAPON_DRAGON_FANG = 208;
    public static final int ITEM_WEAPON_VORPAL_BLADE = 209;
    public static final int ITEM_WEAPON_VEN_BLADE = 210;
    public static final int ITEM_WEAPON_BOLT_BLADE = 211;
    public static final int ITEM_WEAPON_FURY = 212;
    public static final int ITEM_WEAPON_RA_BLADE = 213;
    public static final int ITEM_WEAPON_SAR_SWORD = 214;
    public static final int ITEM_WEAPON_STORMBRINGER = 215;
    public static final int ITEM_WEAPON_DRAGON_TOUNGE = 216;
    public static final int ITEM_WEAPON_TRIASHKA = 217;
    public static final int ITEM_WEAPON_DARKWING_CUTTER = 218;
    public static final int ITEM_WEAPON_KU_SWORD = 219;
    
    public static final int ITEM_WEAPON_AXE = 221;
    public static final int ITEM_WEAPON_HARDCLEAVE = 222;
    public static final int ITEM_WEAPON_EXECUTIONER = 223;
    public static final int ITEM_WEAPON_CLUB = 226;
    public static final int ITEM_WEAPON_STONE_CLUB = 227;
    public static final int ITEM_WEAPON_MACE = 228;
    public static final int ITEM_WEAPON_MACE_OF_ORDER = 229;
    public static final int ITEM_WEAPON_MORNINGSTAR = 230;
    
    public static final int ITEM_WEAPON_WAND = 236;
    public static final int ITEM_WEAPON_TEOWAND = 237;
    public static final int ITEM_WEAPON_STAFF = 238;
    public static final int ITEM_WEAPON_STAFF_OF_CLAWS = 239;
    public static final int ITEM_WEAPON_YEW_STAFF = 240;
    public static final int ITEM_WEAPON_STAFF_OF_MANAR = 241;
    public static final int ITEM_WEAPON_STAFF_OF_IRRA = 242;
    public static final int ITEM_WEAPON_SNAKE_STAFF = 243;
    public static final int ITEM_WEAPON_DRAGON_SPIT = 244;
    public static final int ITEM_WEAPON_SCEPTRE_OF_LYF = 245;
    public static final int ITEM_WEAPON_THE_CONDUIT = 246;
    public static final int ITEM_WEAPON_SERPENT_STAFF = 247;
    public static final int ITEM_WEAPON_THE_FIRESTAFF = 248;
    public static final int ITEM_WEAPON_THE_FIRESTAFF_PLUSE = 249;
    public static final int ITEM_WEAPON_CROSS_OF_NETA = 250;
    public static final int ITEM_WEAPON_STAFF_OF_DECAY = 251;
    public static final int ITEM_WEAPON_DETH_STAFF = 252;
    
    public static final int ITEM_WEAPON_SLING = 256;
    public static final int ITEM_WEAPON_BOW = 257;
    public static final int ITEM_WEAPON_CLAW_BOW = 258;
    public static final int ITEM_WEAPON_CROSSBOW = 259;
    public static final int ITEM_WEAPON_SPEEDBOW = 260;
    public static final int ITEM_WEAPON_ROS_BOW = 261;
    
    /**
     * These two ids (270, 271) are declared before 266–269. Together the six values 266 to 271
     * form one gap-free run.
     */
    public static final int ITEM_WEAPON_ARROW = 270;
    public static final int ITEM_WEAPON_SLAYER_ARROW = 271;
    
    public static final int ITEM_WEAPON_DAGGER = 267;
    public static final int ITEM_WEAPON_ROCK = 266;
    public static final int ITEM_WEAPON_POISON_DART = 268;
    public static final int ITEM_WEAPON_THROWING_STAR = 269;
    
    /**
     * Two pairs, 276–277 and 286–287. Each ...BOX2 id is exactly 10 above its partner, and ids 278
     * to 285 sit between the pairs.
     */
    public static final int ITEM_WEAPON_BLUE_BOX = 276;
    public static final int ITEM_WEAPON_GREEN_BOX = 277;
    
    public static final int ITEM_WEAPON_BLUE_BOX2 = 286;
    public static final int ITEM_WEAPON_GREEN_BOX2 = 287;
    
    
    public static final int ITEM_WEAPON_EYE_OF_TIME = 278;
    public static final int ITEM_WEAPON_HORN_OF_FEAR = 279;
    public static final int ITEM_WEAPON_STORM_RING = 280;
    public static final int ITEM_WEAPON_FLAMITT = 281;
    
    public static final int ITEM_FIRE_RUNE = 282;
    public static final int ITEM_WATER_RUNE = 283;
    public static final int ITEM_EARTH_RUNE = 284;
    public static final int ITEM_WIND_RUNE = 285;
    
    /**
     * Sixteen key ids listed out of order that together fill 31 to 46 exactly. They sit between
     * ITEM_REMOVE_CURSE (25) and ITEM_GOLD_COIN (51), leaving 26–30 and 47–50 free.
     */
    public static final int ITEM_WINGED_KEY = 42;
    public static final int ITEM_EMERALD_KEY = 43;
    public static final int ITEM_RUBY_KEY = 44;
    public static final int ITEM_SAPPHIRE_KEY = 45;
    public static final int ITEM_TOPAZ_KEY = 46;
    public static final int ITEM_TOURQUOIS_KEY = 38;
    public static final int ITEM_MASTER_KEY = 40;
    public static final int ITEM_GOLD_KEY = 39;
    public static final int ITEM_ONYX_KEY = 37;
    public static final int ITEM_SKELETON_KEY = 36;
    public static final int ITEM_RA_KEY = 41;
    public static final int ITEM_IRON_KEY = 31;
    public static final int ITEM_CROSS_KEY = 35;
    public static final int ITEM_KEY_OF_B = 32;
    public static final int ITEM_SQUARE_KEY = 33;
    public static final int ITEM_SOLLID_KEY = 34;
    
    
    /**
     * Job ids 0 to 3. All of them are below JOB_MAX, so each can index an array sized JOB_MAX.
     */
    public static final int JOB_FIGHTER = 0;
    public static final int JOB_NINJA = 1;
    public static final int JOB_WIZERD = 2;
    public static final int JOB_PLEAST = 3;
    
    /**
     * The order north, west, south, east lets turns be computed arithmetically. (d + 2) % 4 gives
     * the opposite direction: west 1 becomes 3, east. (d + 1) % 4 steps north to west, a quarter
     * turn left.
     */
    public static final int DIR_NORTH = 0;
    public static final int DIR_WEST = 1;
    public static final int DIR_SOUTH = 2;
    public static final int DIR_EAST = 3;
    
    /**
     * Four throw directions, 0 to 3, each value used once.
     */
    public static final int THORW_AWAY = 0;
    public static final int THORW_TOWARD = 1;
    public static final int THORW_LEFT = 2;
    public static final int THORW_RIGHT = 3;
    
    /**
     * Six action kinds, 0 to 5, with no gaps.
     */
    public static final int ACTION_TYPE_TOGGLE = 0;
    public static final int ACTION_TYPE_ACTIVATE = 1;
    public static final int ACTION_TYPE_DEACTIVATE = 2;
    public static final int ACTION_TYPE_CYCLE_ACTION_DEACT = 3;
    public static final int ACTION_TYPE_CYCLE_DEACT_ACT = 4;
    public static final int ACTION_TYPE_EXCHANGE = 5;
    
    /**
     * Corners 0 to 3 go top-left, top-right, bottom-right, bottom-left, so (n + 1) % 4 moves
     * clockwise around the square. SUBSQUERE_FULL is 5, leaving 4 unused. That stepping never
     * produces FULL, and FULL never equals a corner.
     */
    public static final int SUBSQUERE_TOP_LEFT = 0;
    public static final int SUBSQUERE_TOP_RIGHT = 1;
    public static final int SUBSQUERE_BOTTOM_RIGHT = 2;
    public static final int SUBSQUERE_BOTTOM_LEFT = 3;
    public static final int SUBSQUERE_FULL = 5;
    
    /**
     * Seven switch kinds, 0 to 6, with no gaps.
     */
    public static final int SWITCH_TYPE_NORMAL = 0;
    public static final int SWITCH_TYPE_CONSTANT = 1;
    public static final int SWITCH_TYPE_CREATURE = 2;
    public static final int SWITCH_TYPE_ITEMONLY = 3;
    public static final int SWITCH_TYPE_STEPON = 4;
    public static final int SWITCH_TYPE_STEPOFF = 5;
    public static final int SWITCH_TYPE_MON = 6;
    
    /**
     * Levels are capped at 15, and a water skin holds three drinks.
     */
    public static final int JOB_MAX_LEVEL = 15;
    public static final int WATER_SKIN_DRINKS = 3;
    
    /**
     * PROJECTION_NON is 0, so a zero-initialised int field reads as this code until it is set. The
     * other kinds run from 1 to 5.
     */
    public static final int PROJECTION_NON = 0;
    public static final int PROJECTION_ARROW = 1;
    public static final int PROJECTION_ROCK = 2;
    public static final int PROJECTION_DART = 3;
    public static final int PROJECTION_SLINGS = 4;
    public static final int PROJECTION_BLOWPIPE = 5;
    
    
    /**
     * Six movement codes, 0 to 5. The turn codes sit at 0 and 2, with the step codes at 1 and 3 to
     * 5.
     */
    public static final int MOVE_TURN_LEFT = 0;
    public static final int MOVE_FORWARD = 1;
    public static final int MOVE_TURN_RIGHT = 2;
    public static final int MOVE_LEFT = 3;
    public static final int MOVE_BACK = 4;
    public static final int MOVE_RIGHT = 5;
    
    
    
}
