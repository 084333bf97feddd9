/*
 * Assigns a fixed int key to each piece of localized text the app shows: errors, dialog prompts,
 * status and skill tag labels, quest tips, notifications and so on. The 224 keys take the values 0
 * through 223, each used once, but declaration order and name suffixes do not always follow the
 * numbers. So code that steps through a family by adding an offset to its first key works only
 * inside runs checked to be contiguous. These are compile-time constants that Java inlines into
 * callers, so changing a value needs every user recompiled.
 */
package jp.syvoto.legion.constants;

public class LocalizedStringId {
    /**
     * Numbering starts at zero here and runs without gaps up to LS_MESSAGE_QP_ARRAY10 at 67.
     */
    public final static int LS_TEST = 0;
    public final static int LS_TEST2 = 1;

    /**
     * The unit label and the first stone entry sit side by side at 2 and 3.
     */
    public final static int LS_MAGIC_STONE_UNIT = 2;
    public final static int LS_MAGIC_STONE_00 = 3;

    public final static int LS_GIVE_UP = 4;

    public final static int LS_RECOVER = 5;

    public final static int LS_MAGIC_STONE_BUY = 6;

    /**
     * Year and month are neighbours at 7 and 8, so LS_DATE_YEAR + 1 is LS_DATE_MONTH.
     */
    public final static int LS_DATE_YEAR = 7;

    public final static int LS_DATE_MONTH = 8;

    public final static int LS_COST_TP = 9;

    public final static int LS_USED_TIMES = 10;

    public final static int LS_GVG_COMMENT = 11;

    public final static int LS_GVG_RECOVER_COMMENT = 12;

    public final static int LS_GVG_RECOVER_COMMENT2 = 13;

    /**
     * LS_CONNECTION_ERROR is 15, but LS_CONNECTION_ERROR2 and LS_CONNECTION_ERROR3 sit far away at
     * 104 and 106.
     */
    public final static int LS_ERROR = 14;

    public final static int LS_CONNECTION_ERROR = 15;

    public final static int LS_CHECK = 16;

    /**
     * The three BP keys take 17 to 19 and the two event BP keys follow at 20 and 21.
     */
    public final static int LS_USE_BP = 17;

    public final static int LS_USE_BP2 = 18;

    public final static int LS_USE_BP3 = 19;

    public final static int LS_USE_EVENT_BP = 20;

    public final static int LS_USE_EVENT_BP2 = 21;

    public final static int LS_RECOVERY_MENU = 22;

    public final static int LS_TACTICS_WINDOW = 23;

    public final static int LS_WARNING = 24;

    public final static int LS_NOT_ENOUGH_BP = 25;

    public final static int LS_UNIT_NOT_CHOOSED = 26;

    public final static int LS_TUTORIAL_WARNING_MESSAGE = 27;

    public final static int LS_TUTORIAL_WARNING_MESSAGE_SKILL = 28;

    public final static int LS_MSG_STATUS = 29;

    public final static int LS_MSG_OPTIONS = 30;

    public final static int LS_MSG_NONE = 31;

    public final static int LS_MSG_STATUS_PARTATION = 32;

    /**
     * Status names run from 33 (NONE) to 42 (HASTE) in one block; for example LS_MSG_STATUS_NONE +
     * 5 is 38, LS_MSG_STATUS_POISON.
     */
    public final static int LS_MSG_STATUS_NONE = 33;

    public final static int LS_MSG_STATUS_DEAD = 34;

    public final static int LS_MSG_STATUS_PARALYSIS = 35;

    public final static int LS_MSG_STATUS_SLEEP = 36;

    public final static int LS_MSG_STATUS_SILENCE = 37;

    public final static int LS_MSG_STATUS_POISON = 38;

    public final static int LS_MSG_STATUS_DARKNESS = 39;

    public final static int LS_MSG_STATUS_BAD_RANGE = 40;

    public final static int LS_MSG_STATUS_BERSERK = 41;

    public final static int LS_MSG_STATUS_HASTE = 42;

    /**
     * Skill tag labels form one unbroken run from 43 (CHARGE) to 56 (PROVOKE), fourteen keys.
     */
    public final static int LS_MSG_SKILL_TAG_CHARGE = 43;

    public final static int LS_MSG_SKILL_TAG_CRITICAL = 44;

    public final static int LS_MSG_SKILL_TAG_PURSUE = 45;

    public final static int LS_MSG_SKILL_TAG_PARALYSIS = 46;

    public final static int LS_MSG_SKILL_TAG_SILENCE = 47;

    public final static int LS_MSG_SKILL_TAG_POISON = 48;

    public final static int LS_MSG_SKILL_TAG_DARKNESS = 49;

    public final static int LS_MSG_SKILL_TAG_SINGLE = 50;

    public final static int LS_MSG_SKILL_TAG_DEATH = 51;

    public final static int LS_MSG_SKILL_TAG_EVADE = 52;

    public final static int LS_MSG_SKILL_TAG_COUNTER = 53;

    public final static int LS_MSG_SKILL_TAG_CROSS_COUNTER = 54;

    public final static int LS_MSG_SKILL_TAG_ATTACK_INVALID = 55;

    public final static int LS_MSG_SKILL_TAG_PROVOKE = 56;

    /**
     * ARRAY00 through ARRAY10 are contiguous at 57 to 67, so ARRAY00 + n is right only for n from
     * 0 to 10.
     */
    public final static int LS_MESSAGE_QP_ARRAY00 = 57;

    public final static int LS_MESSAGE_QP_ARRAY01 = 58;

    public final static int LS_MESSAGE_QP_ARRAY02 = 59;

    public final static int LS_MESSAGE_QP_ARRAY03 = 60;

    public final static int LS_MESSAGE_QP_ARRAY04 = 61;

    public final static int LS_MESSAGE_QP_ARRAY05 = 62;

    public final static int LS_MESSAGE_QP_ARRAY06 = 63;

    public final static int LS_MESSAGE_QP_ARRAY07 = 64;

    public final static int LS_MESSAGE_QP_ARRAY08 = 65;

    public final static int LS_MESSAGE_QP_ARRAY09 = 66;

    public final static int LS_MESSAGE_QP_ARRAY10 = 67;

    /**
     * After ARRAY10 the run jumps: 68 and 69 belong to the title error keys below, so ARRAY11 is
     * 70, not ARRAY00 + 11 = 68, which is LS_MESSAGE_QP_TITLE_LOAD_ERROR.
     */
    public final static int LS_MESSAGE_QP_ARRAY11 = 70;

    public final static int LS_MESSAGE_QP_ARRAY12 = 71;

    public final static int LS_MESSAGE_QP_ARRAY13 = 72;

    public final static int LS_MESSAGE_QP_ARRAY14 = 73;

    /**
     * From here the array keys interleave with other keys: 74, 76 and 78 are taken by the abort,
     * retry and crash keys, so ARRAY15 to ARRAY17 are 75, 77 and 79.
     */
    public final static int LS_MESSAGE_QP_ARRAY15 = 75;

    public final static int LS_MESSAGE_QP_ARRAY16 = 77;

    public final static int LS_MESSAGE_QP_ARRAY17 = 79;

    /**
     * ARRAY17 to ARRAY27 are contiguous again at 79 to 89.
     */
    public final static int LS_MESSAGE_QP_ARRAY18 = 80;

    public final static int LS_MESSAGE_QP_ARRAY19 = 81;

    public final static int LS_MESSAGE_QP_ARRAY20 = 82;

    public final static int LS_MESSAGE_QP_ARRAY21 = 83;

    public final static int LS_MESSAGE_QP_ARRAY22 = 84;

    public final static int LS_MESSAGE_QP_ARRAY23 = 85;

    public final static int LS_MESSAGE_QP_ARRAY24 = 86;

    public final static int LS_MESSAGE_QP_ARRAY25 = 87;

    public final static int LS_MESSAGE_QP_ARRAY26 = 88;

    public final static int LS_MESSAGE_QP_ARRAY27 = 89;



    /**
     * The help keys run contiguously from 90 to 95, so HELP_ARRAY00 + n works for n from 0 to 5.
     */
    public final static int LS_MESSAGE_QP_HELP_ARRAY00 = 90;

    public final static int LS_MESSAGE_QP_HELP_ARRAY01 = 91;

    public final static int LS_MESSAGE_QP_HELP_ARRAY02 = 92;

    public final static int LS_MESSAGE_QP_HELP_ARRAY03 = 93;

    public final static int LS_MESSAGE_QP_HELP_ARRAY04 = 94;

    public final static int LS_MESSAGE_QP_HELP_ARRAY05 = 95;

    /**
     * These five keys fill the holes left in the array run: 68, 69, 74, 76 and 78.
     */
    public final static int LS_MESSAGE_QP_RETRY_CLOSE = 76;

    public final static int LS_MESSAGE_QP_TITLE_LOAD_ERROR = 68;

    public final static int LS_MESSAGE_QP_TITLE_DATA_ERROR = 69;

    public final static int LS_MESSAGE_QP__ABORT_CLOSE = 74;

    public final static int LS_MESSAGE_QP__CRASH_DATA = 78;


    /* Quest Target names */

    public final static int LS_QUEST_TARGET_ONE = 96;

    /**
     * Target names take 96 to 103 in one run, starting from LS_QUEST_TARGET_ONE at 96.
     */
    public final static int LS_QUEST_TARGET_ALL = 97;

    public final static int LS_QUEST_TARGET_SAME = 98;

    public final static int LS_QUEST_TARGET_CUT = 99;

    public final static int LS_QUEST_TARGET_STICK = 100;

    public final static int LS_QUEST_TARGET_HIT = 101;

    public final static int LS_QUEST_TARGET_SHOOT = 102;

    public final static int LS_QUEST_TARGET_RELATED = 103;

    /* Quest Target names End */

    public final static int LS_CONNECTION_ERROR2 = 104;

    /**
     * LS_CONNECTION_ERROR3 is declared before LS_OK but holds the higher value, 106 against 105.
     */
    public final static int LS_CONNECTION_ERROR3 = 106;

    public final static int LS_OK = 105;


    // QuestEnd Dialog
    public final static int LS_QUEST_END = 107;

    /**
     * The quest end keys take 107 to 110, and the quest start keys that follow take 111 to 113.
     */
    public final static int LS_QUEST_END2 = 108;

    public final static int LS_QUEST_RESTART = 109;

    public final static int LS_QUEST_RESTART2 = 110;

    // QuestStart Dialog
    public final static int LS_QUEST_START = 111;

    public final static int LS_QUEST_START2 = 112;

    public final static int LS_QUEST_RESTART3 = 113;

    public final static int LS_DATA_RECOVERED = 114;

    public final static int LS_CACHE_DATA_CLEARED = 115;

    public final static int LS_PURCHASE_FAILED = 116;

    public final static int LS_PURCHASE_CANCELED = 117;

    /**
     * Suffix numbers are not offsets: LS_AGE_CHECK + 2 gives 120, which is LS_BIRTHDAY_INPUT,
     * while LS_AGE_CHECK3 is 122 and LS_AGE_CHECK6 is 125.
     */
    public final static int LS_AGE_CHECK = 118;

    public final static int LS_AGE_CHECK2 = 119;

    public final static int LS_BIRTHDAY_INPUT = 120;

    public final static int LS_BIRTHDAY_INPUT2 = 121;

    public final static int LS_AGE_CHECK3 = 122;

    public final static int LS_AGE_CHECK4 = 123;

    public final static int LS_AGE_CHECK5 = 124;

    public final static int LS_AGE_CHECK6 = 125;

    public final static int LS_LAW = 126;

    /**
     * Tip keys fill 127 to 189 with no gaps, but the suffixes jump by group (101 to 103, then 201
     * to 219, and so on); the values keep counting straight across groups.
     */
    public final static int LS_QUEST_TIPS101 = 127;

    public final static int LS_QUEST_TIPS102 = 128;

    public final static int LS_QUEST_TIPS103 = 129;

    public final static int LS_QUEST_TIPS201 = 130;

    public final static int LS_QUEST_TIPS202 = 131;

    public final static int LS_QUEST_TIPS203 = 132;

    public final static int LS_QUEST_TIPS204 = 133;

    public final static int LS_QUEST_TIPS205 = 134;

    public final static int LS_QUEST_TIPS206 = 135;

    public final static int LS_QUEST_TIPS207 = 136;

    public final static int LS_QUEST_TIPS208 = 137;

    public final static int LS_QUEST_TIPS209 = 138;

    public final static int LS_QUEST_TIPS210 = 139;

    public final static int LS_QUEST_TIPS211 = 140;

    public final static int LS_QUEST_TIPS212 = 141;

    public final static int LS_QUEST_TIPS213 = 142;

    public final static int LS_QUEST_TIPS214 = 143;

    public final static int LS_QUEST_TIPS215 = 144;

    public final static int LS_QUEST_TIPS216 = 145;

    public final static int LS_QUEST_TIPS217 = 146;

    public final static int LS_QUEST_TIPS218 = 147;

    public final static int LS_QUEST_TIPS219 = 148;

    /**
     * A group boundary: LS_QUEST_TIPS219 is 148, and LS_QUEST_TIPS301 is the next value, 149.
     */
    public final static int LS_QUEST_TIPS301 = 149;

    public final static int LS_QUEST_TIPS302 = 150;

    public final static int LS_QUEST_TIPS303 = 151;

    public final static int LS_QUEST_TIPS304 = 152;

    public final static int LS_QUEST_TIPS305 = 153;

    public final static int LS_QUEST_TIPS306 = 154;

    public final static int LS_QUEST_TIPS307 = 155;

    public final static int LS_QUEST_TIPS308 = 156;

    public final static int LS_QUEST_TIPS309 = 157;

    public final static int LS_QUEST_TIPS310 = 158;

    public final static int LS_QUEST_TIPS311 = 159;

    public final static int LS_QUEST_TIPS312 = 160;

    public final static int LS_QUEST_TIPS313 = 161;

    public final static int LS_QUEST_TIPS401 = 162;

    public final static int LS_QUEST_TIPS402 = 163;

    public final static int LS_QUEST_TIPS403 = 164;

    public final static int LS_QUEST_TIPS404 = 165;

    public final static int LS_QUEST_TIPS405 = 166;

    public final static int LS_QUEST_TIPS406 = 167;

    public final static int LS_QUEST_TIPS407 = 168;

    public final static int LS_QUEST_TIPS408 = 169;

    public final static int LS_QUEST_TIPS409 = 170;

    public final static int LS_QUEST_TIPS501 = 171;

    public final static int LS_QUEST_TIPS502 = 172;

    public final static int LS_QUEST_TIPS503 = 173;

    public final static int LS_QUEST_TIPS504 = 174;

    public final static int LS_QUEST_TIPS505 = 175;

    public final static int LS_QUEST_TIPS506 = 176;

    public final static int LS_QUEST_TIPS507 = 177;

    public final static int LS_QUEST_TIPS508 = 178;

    public final static int LS_QUEST_TIPS509 = 179;

    public final static int LS_QUEST_TIPS510 = 180;

    public final static int LS_QUEST_TIPS511 = 181;

    /**
     * The last tip group, 601 to 608, takes 182 to 189, so 189 ends the tip range.
     */
    public final static int LS_QUEST_TIPS601 = 182;

    public final static int LS_QUEST_TIPS602 = 183;

    public final static int LS_QUEST_TIPS603 = 184;

    public final static int LS_QUEST_TIPS604 = 185;

    public final static int LS_QUEST_TIPS605 = 186;

    public final static int LS_QUEST_TIPS606 = 187;

    public final static int LS_QUEST_TIPS607 = 188;

    public final static int LS_QUEST_TIPS608 = 189;

    public final static int LS_LINE_NOT_INSTALLED = 190;

    public final static int LS_CAMPAIN_ALREADY_RECEIVED = 191;

    public final static int LS_CAMPAIN_INVALID = 192;

    public final static int LS_CLOSE_APP = 193;

    public final static int LS_CLOSE_APP2 = 194;

    /**
     * The yes and no keys are neighbours at 195 and 196.
     */
    public final static int LS_YES = 195;

    public final static int LS_NO = 196;

    /**
     * The first notification set has LS_LOCAL_NOTIFICATION_1_n equal to 196 + n for n from 1 to 7;
     * for example 1_4 is 200.
     */
    public final static int LS_LOCAL_NOTIFICATION_1_1 = 197;

    public final static int LS_LOCAL_NOTIFICATION_1_2 = 198;

    public final static int LS_LOCAL_NOTIFICATION_1_3 = 199;

    public final static int LS_LOCAL_NOTIFICATION_1_4 = 200;

    public final static int LS_LOCAL_NOTIFICATION_1_5 = 201;

    public final static int LS_LOCAL_NOTIFICATION_1_6 = 202;

    public final static int LS_LOCAL_NOTIFICATION_1_7 = 203;

    /**
     * The second set follows at once, so LS_LOCAL_NOTIFICATION_2_n is 203 + n; 2_3 is 206.
     */
    public final static int LS_LOCAL_NOTIFICATION_2_1 = 204;

    public final static int LS_LOCAL_NOTIFICATION_2_2 = 205;

    public final static int LS_LOCAL_NOTIFICATION_2_3 = 206;

    public final static int LS_LOCAL_NOTIFICATION_2_4 = 207;

    public final static int LS_LOCAL_NOTIFICATION_2_5 = 208;

    public final static int LS_LOCAL_NOTIFICATION_2_6 = 209;

    public final static int LS_LOCAL_NOTIFICATION_2_7 = 210;

    public final static int LS_TITLE = 211;

    public final static int LS_NETWORK_CONNECTION_TIME_OUT = 212;

    public final static int LS_NETWORK_CONNECTION_ERROR = 213;

    //Permission related
    public final static int LS_PERMISSION_MESSAGE_0 = 214;
    /**
     * The two permission keys take 214 and 215.
     */
    public final static int LS_PERMISSION_MESSAGE_1 = 215;

    public final static int LS_PLAYBIT_COPMLETE = 216;

    public final static int LS_PLAYBIT_DUPLICATE = 217;

    public final static int LS_PLAYBIT_ERROR = 218;

    /**
     * These notification keys stand apart from both numbered sets, at 219 to 222.
     */
    public final static int LS_LOCAL_NOTIFICATION_AP = 219;

    public final static int LS_LOCAL_NOTIFICATION_ARENA_PT = 220;

    public final static int LS_LOCAL_NOTIFICATION_RAID_REPAIR = 221;

    public final static int LS_LOCAL_NOTIFICATION_RAID_BOSS_REMAINTIME = 222;

    /**
     * The highest value in the table; a new key would take 224.
     */
    public final static int LS_ARENA_POINT_BATTLEFILE_NULL = 223;

}
