package usercode;

/**
 * Points, times and the level percentages of the minigames. A minigame's score takes up to
 * SCORE_SHARE percent and its bonus up to BONUS_SHARE, so the two stay within 0..100.
 */
public class Score
{
    public static final int SCORE_SHARE = 80;
    public static final int BONUS_SHARE = 20;

    /**
     * Per level: the points of a won round (or game), and its time in seconds.
     */
    public static final int[] RB_POINTS = {100, 120, 140, 160};
    public static final int[] RB_TIME = {90, 80, 70, 60};
    public static final int[] PE_POINTS = {100, 120, 140, 160};
    public static final int[] PE_TIME = {120, 110, 100, 90};
    public static final int[] SM_POINTS = {100, 120, 140, 160};
    public static final int[] SM_TIME = {60, 55, 50, 45};
    public static final int[] SE_POINTS = {100, 120, 140, 160};
    public static final int[] SE_TIME = {60, 55, 50, 45};
    public static final int[] LN_POINTS = {200, 220, 240, 260};
    public static final int[] LN_TIME = {90, 80, 70, 60};
    public static final int[] LB_POINTS = {200, 220, 240, 260};
    public static final int[] LB_TIME = {180, 170, 160, 150};

    /**
     * The most bonus a round (or game) gives: RoadBlocks 8 for time and 5 a life; ParkingEscape 5
     * for time and 3 for moves; Links 24 for time; SkyMath and Sequence 5 for time; Labyrinth 5
     * for time and 5 for moves.
     */
    public static final int RB_BONUS = 8 + 3 * 5;
    public static final int PE_BONUS = 5 + 3;
    public static final int SM_BONUS = 5;
    public static final int SE_BONUS = 5;
    public static final int LN_BONUS = 24;
    public static final int LB_BONUS = 5 + 5;

    public static int getRBLevelScore(int level)
    {
        return percent(General.rbPoints[level], 0, General.ROUNDS * RB_POINTS[level], SCORE_SHARE);
    }

    public static int getRBLevelBonus(int level)
    {
        return percent(General.rbPoints[level], 1, General.ROUNDS * RB_BONUS, BONUS_SHARE);
    }

    public static int getPELevelScore(int level)
    {
        return percent(General.pePoints[level], 0, General.ROUNDS * PE_POINTS[level], SCORE_SHARE);
    }

    public static int getPELevelBonus(int level)
    {
        return percent(General.pePoints[level], 1, General.ROUNDS * PE_BONUS, BONUS_SHARE);
    }

    public static int getSMLevelScore(int level)
    {
        return percent(General.smPoints[level], 0, General.ROUNDS * SM_POINTS[level], SCORE_SHARE);
    }

    public static int getSMLevelBonus(int level)
    {
        return percent(General.smPoints[level], 1, General.ROUNDS * SM_BONUS, BONUS_SHARE);
    }

    public static int getSELevelScore(int level)
    {
        return percent(General.sePoints[level], 0, General.ROUNDS * SE_POINTS[level], SCORE_SHARE);
    }

    public static int getSELevelBonus(int level)
    {
        return percent(General.sePoints[level], 1, General.ROUNDS * SE_BONUS, BONUS_SHARE);
    }

    public static int getLNLevelScore(int level)
    {
        return percent(General.lnPoints[level], 0, LN_POINTS[level], SCORE_SHARE);
    }

    public static int getLNLevelBonus(int level)
    {
        return percent(General.lnPoints[level], 1, LN_BONUS, BONUS_SHARE);
    }

    public static int getLBLevelScore(int level)
    {
        return percent(General.lbPoints[level], 0, LB_POINTS[level], SCORE_SHARE);
    }

    public static int getLBLevelBonus(int level)
    {
        return percent(General.lbPoints[level], 1, LB_BONUS, BONUS_SHARE);
    }

    /**
     * share * (the sum of every other slot from first) / max, within 0..share.
     */
    private static int percent(int[] points, int first, int max, int share)
    {
        int sum = 0;
        for (int i = first; i < points.length; i += 2)
        {
            sum += points[i];
        }
        return Math.max(0, Math.min(share, sum * share / max));
    }
}
