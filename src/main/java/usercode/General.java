package usercode;

import com.garsazo.utils.AString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The player's progress and the minigames' round data, saved in the RMS. Minigames: 0
 * RoadBlocks, 1 ParkingEscape, 2 SkyMath, 3 Sequence, 4 Links, 5 Labyrinth. Points are kept per
 * level in two slots a round: the round's points at 2 * round, its bonus at 2 * round + 1.
 */
public class General
{
    public static final int LEVELS = 4;
    public static final int MINIGAMES = 6;
    public static final int ROUNDS = 3;
    private static final String STORE_NAME = "progress";

    /**
     * The blank of an equation term, and of an exponent; the mark of a right answer.
     */
    public static final AString ANSWER_FIELD = new AString("_");
    public static final AString POW_ANSWER_FIELD = new AString("^");
    public static final AString RIGHT = new AString("R");

    public static int level;
    /**
     * The minigame being played, -1 when none is in progress.
     */
    public static int currentMinigame = -1;
    /**
     * Set when a minigame is entered from ResumePopup, so it rebuilds its saved round.
     */
    public static boolean fromResume;
    /**
     * Indexed by Popup's TYPE_*: 1 once that minigame's intro was shown.
     */
    public static byte[] wasPopupShown = new byte[7];
    private static boolean[][] mgCompleted = new boolean[LEVELS][MINIGAMES];

    public static int rbRound;
    public static int rbLives;
    public static int rbTimeLeft;
    public static int[][] rbPoints = new int[LEVELS][ROUNDS * 2];
    public static int[][] rbTime = new int[LEVELS][ROUNDS];
    /**
     * The road blocks' current places, for a resume.
     */
    public static byte[] rbLevelInfo = new byte[0];

    public static int peRound;
    public static int peMoves;
    public static int peTimeLeft;
    public static int[][] pePoints = new int[LEVELS][ROUNDS * 2];
    public static int[][] peTime = new int[LEVELS][ROUNDS];
    /**
     * The cars' current places, for a resume.
     */
    public static byte[] peLevelInfo = new byte[0];

    public static int smRound;
    /**
     * The equation of the round being played.
     */
    public static int smProblem;
    public static int smTimeLeft;
    public static int[][] smPoints = new int[LEVELS][ROUNDS * 2];
    public static int[][] smTime = new int[LEVELS][ROUNDS];

    public static int seRound;
    /**
     * The sequence of the round being played.
     */
    public static int seProblem;
    public static int seTimeLeft;
    public static int[][] sePoints = new int[LEVELS][ROUNDS * 2];
    public static int[][] seTime = new int[LEVELS][ROUNDS];

    public static int lnTimeLeft;
    public static int[][] lnPoints = new int[LEVELS][2];
    public static int[] lnTime = new int[LEVELS];
    /**
     * The object linked to each name, -1 for none, for a resume.
     */
    public static byte[] lnLinks = new byte[0];

    public static int lbTimeLeft;
    public static int lbMoves;
    public static int[][] lbPoints = new int[LEVELS][2];
    public static int[] lbTime = new int[LEVELS];
    /**
     * The labyrinth's cells as the ball and the opened marks left them, for a resume.
     */
    public static int[] lbLevelInfo = new int[0];

    static
    {
        reset(false);
    }

    public static boolean getMGCompleted(byte minigame)
    {
        return mgCompleted[level][minigame];
    }

    /**
     * Marks the minigame done on the current level; it is no longer in progress.
     */
    public static void setMGCompleted(byte minigame)
    {
        mgCompleted[level][minigame] = true;
        currentMinigame = -1;
    }

    /**
     * Clears the progress and the round data; save also writes the cleared progress.
     */
    public static void reset(boolean save)
    {
        level = 0;
        currentMinigame = -1;
        fromResume = false;
        wasPopupShown = new byte[7];
        mgCompleted = new boolean[LEVELS][MINIGAMES];
        rbRound = peRound = smRound = seRound = 0;
        smProblem = seProblem = 0;
        rbLives = 3;
        peMoves = lbMoves = 0;
        rbTimeLeft = Score.RB_TIME[0];
        peTimeLeft = Score.PE_TIME[0];
        smTimeLeft = Score.SM_TIME[0];
        seTimeLeft = Score.SE_TIME[0];
        lnTimeLeft = Score.LN_TIME[0];
        lbTimeLeft = Score.LB_TIME[0];
        rbPoints = new int[LEVELS][ROUNDS * 2];
        pePoints = new int[LEVELS][ROUNDS * 2];
        smPoints = new int[LEVELS][ROUNDS * 2];
        sePoints = new int[LEVELS][ROUNDS * 2];
        lnPoints = new int[LEVELS][2];
        lbPoints = new int[LEVELS][2];
        rbTime = new int[LEVELS][ROUNDS];
        peTime = new int[LEVELS][ROUNDS];
        smTime = new int[LEVELS][ROUNDS];
        seTime = new int[LEVELS][ROUNDS];
        lnTime = new int[LEVELS];
        lbTime = new int[LEVELS];
        rbLevelInfo = new byte[0];
        peLevelInfo = new byte[0];
        lnLinks = new byte[0];
        lbLevelInfo = new int[0];
        if (save)
        {
            saveToRMS();
        }
    }

    public static void saveToRMS()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(level);
            out.writeInt(currentMinigame);
            writeBytes(out, wasPopupShown);
            for (int l = 0; l < LEVELS; l++)
            {
                for (int m = 0; m < MINIGAMES; m++)
                {
                    out.writeBoolean(mgCompleted[l][m]);
                }
            }
            int[] counters = {rbRound, rbLives, rbTimeLeft, peRound, peMoves, peTimeLeft, smRound, smProblem,
                smTimeLeft, seRound, seProblem, seTimeLeft, lnTimeLeft, lbTimeLeft, lbMoves};
            writeInts(out, counters);
            int[][][] tables = {rbPoints, rbTime, pePoints, peTime, smPoints, smTime, sePoints, seTime, lnPoints, lbPoints};
            for (int t = 0; t < tables.length; t++)
            {
                for (int l = 0; l < LEVELS; l++)
                {
                    writeInts(out, tables[t][l]);
                }
            }
            writeInts(out, lnTime);
            writeInts(out, lbTime);
            writeBytes(out, rbLevelInfo);
            writeBytes(out, peLevelInfo);
            writeBytes(out, lnLinks);
            writeInts(out, lbLevelInfo);
            out.flush();
            byte[] data = bytes.toByteArray();

            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            } else
            {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e)
        {
            System.out.println("progress not saved: " + e);
        }
    }

    /**
     * Loads the saved progress; with none saved, the progress stays as reset left it.
     */
    public static void loadFromRMS()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
            store.closeRecordStore();
            if (data == null)
            {
                return;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            level = in.readInt();
            currentMinigame = in.readInt();
            wasPopupShown = readBytes(in);
            for (int l = 0; l < LEVELS; l++)
            {
                for (int m = 0; m < MINIGAMES; m++)
                {
                    mgCompleted[l][m] = in.readBoolean();
                }
            }
            int[] counters = readInts(in);
            rbRound = counters[0];
            rbLives = counters[1];
            rbTimeLeft = counters[2];
            peRound = counters[3];
            peMoves = counters[4];
            peTimeLeft = counters[5];
            smRound = counters[6];
            smProblem = counters[7];
            smTimeLeft = counters[8];
            seRound = counters[9];
            seProblem = counters[10];
            seTimeLeft = counters[11];
            lnTimeLeft = counters[12];
            lbTimeLeft = counters[13];
            lbMoves = counters[14];
            int[][][] tables = {rbPoints, rbTime, pePoints, peTime, smPoints, smTime, sePoints, seTime, lnPoints, lbPoints};
            for (int t = 0; t < tables.length; t++)
            {
                for (int l = 0; l < LEVELS; l++)
                {
                    tables[t][l] = readInts(in);
                }
            }
            lnTime = readInts(in);
            lbTime = readInts(in);
            rbLevelInfo = readBytes(in);
            peLevelInfo = readBytes(in);
            lnLinks = readBytes(in);
            lbLevelInfo = readInts(in);
        } catch (Exception e)
        {
            System.out.println("progress not loaded: " + e);
            reset(false);
        }
    }

    /**
     * True when the saved progress holds a minigame left in progress.
     */
    public static boolean isMGInProgress()
    {
        return currentMinigame >= 0 && currentMinigame < MINIGAMES;
    }

    private static void writeInts(DataOutputStream out, int[] values) throws IOException
    {
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++)
        {
            out.writeInt(values[i]);
        }
    }

    private static int[] readInts(DataInputStream in) throws IOException
    {
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = in.readInt();
        }
        return values;
    }

    private static void writeBytes(DataOutputStream out, byte[] values) throws IOException
    {
        out.writeInt(values.length);
        out.write(values);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException
    {
        byte[] values = new byte[in.readInt()];
        in.readFully(values);
        return values;
    }
}
