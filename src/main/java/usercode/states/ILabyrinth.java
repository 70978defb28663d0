/*
 * Holds the constants for the labyrinth minigame: bit flags that combine with bitwise OR, grid
 * dimensions, one board table and one move minimum per level, and per-level quiz entries. It
 * declares no methods, so the interface only serves to share these values. Its array constants are
 * built once when the interface initializes, including any selLanguage offsets read at that
 * moment.
 */
package usercode.states;

public interface ILabyrinth {

    /**
     * NW is zero and each flag from LW to BALL occupies its own bit, from 0x1 up to 0x800000, so
     * any set of flags can be combined with OR and tested with AND.
     */
    public static final int NW = 0x0000;
    public static final int LW = 0x0001;
    public static final int TW = 0x0002;
    public static final int RW = 0x0004;
    public static final int BW = 0x0008;
    public static final int BQM = 0x0010;
    public static final int BEM = 0x0020;
    public static final int WQM = 0x0040;
    public static final int WEM = 0x0080;
    public static final int GQM = 0x0100;
    public static final int GEM = 0x0200;
    public static final int YQM = 0x0400;
    public static final int YEM = 0x0800;
    public static final int LWA = 0x1000;
    public static final int TWA = 0x2000;
    public static final int RWA = 0x4000;
    public static final int BWA = 0x8000;
    public static final int LRA = 0x10000;
    public static final int TRA = 0x20000;
    public static final int RRA = 0x40000;
    public static final int BRA = 0x80000;
    public static final int SB = 0x100000;
    public static final int MB = 0x200000;
    public static final int EM = 0x400000;
    public static final int BALL = 0x800000;
    /**
     * Combinations of the four lowest bits; LTRB is 0x1 | 0x2 | 0x4 | 0x8 = 15, and the others
     * drop one or two of those bits, e.g. RB = 0x4 | 0x8 = 12.
     */
    public static final int LTRB = LW | TW | RW | BW;
    public static final int LTB = LW | TW | BW;
    public static final int LTR = LW | TW | RW;
    public static final int TRB = RW | TW | BW;
    public static final int LRB = LW | RW | BW;
    public static final int RB = RW | BW;
    public static final int TR = TW | RW;
    public static final int LR = LW | RW;
    public static final int TB = TW | BW;
    public static final int LT = LW | TW;
    public static final int LB = LW | BW;
    /**
     * Grid size: 9 columns by 10 rows, 90 positions in all.
     */
    public static final int COLUMNS_NB = 9;
    public static final int ROWS_NB = 10;
    /**
     * One value per level, the same four levels as the rows of LABYRINTH_INFO and QUIZ_INFO.
     */
    public static final int[] MINIMUM_AMOUNT_OF_MOVES = {34, 42, 22, 55};
    /**
     * One row per level; the first row holds 90 values, equal to COLUMNS_NB times ROWS_NB.
     */
    public static final int[][] LABYRINTH_INFO = {
        {
            7, 7, 11, 2, 10, 8388610, 10, 6, 263, 1, 8, 4106, 0, 6, 5, 3, 0, 12, 9, 10, 2097154, 12,
            9, 8, 12, 513, 14, 8195, 10, 12, 19, 10, 10, 16394, 8, 6, 1, 78, 3, 4, 11, 2, 1048586, 2, 12, 5, 1031, 9,
            2097152, 14, 1, 10, 8, 8198, 129, 8, 10, 4, 7, 5, 7, 3, 4, 1, 10, 32774, 524293, 5, 33, 8, 12, 1048581, 5,
            7, 9, 8, 8, 8, 10, 2, 4, 2057, 8, 10, 10, 6291466, 10, 16394, 12, 13
        },
        {
            8388611, 2, 14, 3, 2, 2, 10, 6, 263, 9, 8, 2, 8, 76, 5, 3, 8, 12, 3, 10, 520, 10, 10, 2097152, 8, 10, 14,
            5, 3, 2, 10, 10, 8, 10, 2, 14, 8197, 5, 5, 3, 10, 16394, 10, 8192, 14, 5, 13, 5, 1048577, 10, 10, 6, 9, 6,
            1, 130, 24, 8, 2, 32774, 1, 2, 4, 1, 0, 10, 14, 524293, 9, 12, 37, 5, 13, 9, 10, 14, 13, 3, 2, 4, 5, 11, 10,
            10, 10, 10, 12, 13, 4194317, 13
        },
        {
            11, 6, 75, 2, 2, 10, 2, 10, 8388622, 11, 4, 11, 4, 5, 11, 4, 16387, 6, 3, 16392, 10, 8, 8, 2097154, 12, 5,
            5, 9, 10, 10, 10, 2, 12, 7, 5, 1048581, 3, 14, 3, 10, 136, 10, 8, 4, 5, 1, 4106, 12, 7, 11, 10, 6, 5, 5, 5,
            11, 6, 5, 3, 6, 9, 32, 4, 1, 2, 8, 12, 5, 131077, 15, 5, 5, 13, 9, 10, 30, 5, 9, 2, 12, 5, 4194307, 10, 10,
            10, 12, 15, 9, 10, 12
        },
        {
            71, 7, 11, 8388618, 6, 11, 10, 6, 263, 9, 0, 10, 4106, 8, 6, 3, 4, 5, 11, 2097152, 10, 10, 10, 136, 12, 1,
            12, 3, 8, 16390, 3, 10, 10, 4106, 8, 6, 13, 7, 1, 4, 11, 2, 6, 3, 10, 3, 1048584, 12, 16393, 6, 5, 2097153,
            8, 6, 1, 10, 10, 6, 5, 5, 5, 3, 4, 9, 4106, 6, 8197, 29, 33, 8, 12, 524293, 7, 3, 520, 8, 10, 8, 1048586, 2,
            4, 4194313, 2056, 10, 14, 1035, 10, 10, 12, 13
        }};
    /**
     * One row per level, each made of ten pairs of a text id offset by GameMap.selLanguage and a
     * value of 2 or 4. Ids step by 4 plus twice the value before them, e.g. 1271 with 4 is
     * followed by 1283 and 1283 with 2 by 1291. Because the interface is initialized once, the
     * offset is whatever selLanguage held at that time.
     */
    public static final int[][] QUIZ_INFO = {
        {
            1271 + GameMap.selLanguage, 4, 1283 + GameMap.selLanguage, 2, 1291 + GameMap.selLanguage, 2, 1299 + GameMap.selLanguage, 2, 1307 + GameMap.selLanguage, 2,
            1315 + GameMap.selLanguage, 2, 1323 + GameMap.selLanguage, 2, 1331 + GameMap.selLanguage, 2, 1339 + GameMap.selLanguage, 4, 1351 + GameMap.selLanguage, 4
        },
        {
            1363 + GameMap.selLanguage, 2, 1371 + GameMap.selLanguage, 2, 1379 + GameMap.selLanguage, 2, 1387 + GameMap.selLanguage, 2, 1395 + GameMap.selLanguage, 2,
            1403 + GameMap.selLanguage, 2, 1411 + GameMap.selLanguage, 2, 1419 + GameMap.selLanguage, 2, 1427 + GameMap.selLanguage, 4, 1439 + GameMap.selLanguage, 4
        },
        {
            1451 + GameMap.selLanguage, 2, 1459 + GameMap.selLanguage, 2, 1467 + GameMap.selLanguage, 2, 1475 + GameMap.selLanguage, 2, 1483 + GameMap.selLanguage, 2,
            1491 + GameMap.selLanguage, 2, 1499 + GameMap.selLanguage, 2, 1507 + GameMap.selLanguage, 2, 1515 + GameMap.selLanguage, 2, 1523 + GameMap.selLanguage, 2
        },
        {
            1531 + GameMap.selLanguage, 2, 1539 + GameMap.selLanguage, 2, 1547 + GameMap.selLanguage, 2, 1555 + GameMap.selLanguage, 2, 1563 + GameMap.selLanguage, 2,
            1571 + GameMap.selLanguage, 2, 1579 + GameMap.selLanguage, 2, 1587 + GameMap.selLanguage, 2, 1595 + GameMap.selLanguage, 2, 1603 + GameMap.selLanguage, 2
        }
    };
}
