/*
 * Runs the sequence minigame as a state over General.ROUNDS rounds of SEQS sequences each.
 * General.seRound, seProblem and seTimeLeft hold the place, so entryState either keeps them on a
 * resume or starts at the first sequence with full time. showSequence builds one sequence on the
 * board; left and right move the focus between its answers, and a pick is shown until a one-shot
 * feedback timer scores it and moves on. A one-second timer counts the round down; updateLevel
 * closes a round after its last sequence or at 0 seconds, and after the last round shows the
 * results leading to Links.
 */
package usercode.states;

import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.Timer;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.RawAnimation;
import com.garsazo.media.SoundManager;
import com.garsazo.sapi.Animation;
import com.garsazo.sapi.Control;
import com.garsazo.sapi.Label;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.AString;
import com.garsazo.utils.Utils;

import usercode.General;
import usercode.Score;
import usercode.controls.AnswerControl;
import usercode.controls.HudControl;

/**
 * Sequence minigame: a round plays SEQS sequences one after another, each a row of terms with one
 * missing and its answers below; a right answer is worth SE_POINTS / SEQS.
 */
public class Sequence extends State
{
	/**
	 * Indexes of the row of terms and of the answers area among the controls of frame 0 of the
	 * board layout.
	 */
	private final int ROW_IDX = 1;
	private final int ANSWERS_IDX = 2;
	/**
	 * Milliseconds the picked answer stays shown before it is scored.
	 */
	private final int FEEDBACK_TIME = 800;
	private static final int SEQS = 4;
	private static final int TERMS = 5;

	/**
	 * [level][round * SEQS + sequence]: the TERMS terms, the index of the missing one, then the
	 * answers (one of them the missing term).
	 */
	private final int[][][] SEQUENCES = {
		{
			{2, 4, 6, 8, 10, 3, 7, 8, 9}, {5, 10, 15, 20, 25, 4, 25, 24, 30}, {1, 3, 5, 7, 9, 2, 4, 6, 5}, {10, 20, 30, 40, 50, 1, 25, 20, 30},
			{3, 6, 9, 12, 15, 2, 9, 8, 10}, {20, 18, 16, 14, 12, 3, 13, 15, 14}, {4, 8, 12, 16, 20, 4, 18, 20, 22}, {1, 2, 3, 4, 5, 0, 1, 0, 2},
			{11, 22, 33, 44, 55, 3, 45, 54, 44}, {7, 14, 21, 28, 35, 2, 22, 21, 24}, {100, 90, 80, 70, 60, 1, 90, 85, 95}, {6, 12, 18, 24, 30, 4, 32, 36, 30},
		},
		{
			{1, 2, 4, 8, 16, 3, 10, 12, 8}, {3, 6, 12, 24, 48, 4, 72, 48, 96}, {2, 5, 8, 11, 14, 2, 8, 9, 10}, {50, 45, 40, 35, 30, 1, 40, 42, 45},
			{1, 3, 9, 27, 81, 3, 36, 27, 54}, {64, 32, 16, 8, 4, 2, 16, 12, 20}, {1, 4, 7, 10, 13, 4, 15, 16, 13}, {2, 6, 18, 54, 162, 1, 8, 6, 12},
			{5, 10, 20, 40, 80, 3, 40, 50, 60}, {1, 5, 9, 13, 17, 2, 10, 11, 9}, {81, 27, 9, 3, 1, 0, 63, 81, 72}, {3, 7, 11, 15, 19, 4, 19, 21, 23},
		},
		{
			{1, 4, 9, 16, 25, 3, 16, 18, 20}, {1, 1, 2, 3, 5, 4, 7, 8, 5}, {1, 2, 4, 7, 11, 3, 9, 7, 10}, {2, 3, 5, 8, 12, 4, 12, 15, 16},
			{1, 8, 27, 64, 125, 2, 30, 36, 27}, {0, 1, 3, 6, 10, 4, 14, 10, 15}, {2, 4, 8, 14, 22, 3, 14, 12, 16}, {1, 2, 6, 24, 120, 3, 18, 36, 24},
			{3, 5, 9, 17, 33, 4, 49, 33, 65}, {1, 3, 4, 7, 11, 3, 7, 6, 8}, {100, 81, 64, 49, 36, 2, 56, 60, 64}, {2, 3, 5, 7, 11, 4, 9, 11, 13},
		},
		{
			{1, 2, 4, 5, 7, 4, 6, 7, 8}, {2, 4, 3, 5, 4, 2, 3, 2, 6}, {1, 3, 7, 15, 31, 3, 14, 16, 15}, {2, 5, 11, 23, 47, 4, 46, 47, 94},
			{3, 4, 8, 9, 18, 3, 9, 10, 16}, {1, 2, 6, 7, 21, 4, 14, 28, 21}, {2, 3, 5, 9, 17, 2, 6, 5, 7}, {10, 8, 11, 9, 12, 3, 9, 8, 10},
			{2, 6, 12, 20, 30, 2, 14, 16, 12}, {1, 2, 5, 14, 41, 4, 42, 41, 122}, {4, 6, 9, 13, 18, 3, 13, 12, 14}, {5, 6, 8, 11, 15, 4, 19, 20, 15},
		},
	};

	/**
	 * The handle passed to Popup.ShowPopup below.
	 */
	public static int stateHandler = StateMachine.registerState(getStateCreator());

	public static IStateBuilder getStateCreator()
	{
		return new IStateBuilder()
		{
			public State getState()
			{
				return new Sequence();
			}
		};
	}

	protected void setResourceHandler()
	{
		resourceHandler = 1914;
	}

	private HudControl hudControl;
	private Animation board;
	private Control content;
	private Label missing;
	private AnswerControl[] answers;
	private int selection;
	private int rightAnswerIdx;
	private boolean picked;
	private Timer hudTimer;
	private Timer feedbackTimer;

	public void entryState()
	{
		inputMode = 23;
		General.currentMinigame = 3;
		// A resume goes on with the saved round, sequence and time; any other entry starts anew.
		if (General.fromResume)
		{
			General.fromResume = false;
		}
		else
		{
			General.seRound = 0;
			General.seProblem = 0;
			General.seTimeLeft = Score.SE_TIME[General.level];
		}

		// board fills the active area; showSequence places its labels from the bounds of the
		// layout's row and answers controls.
		board = new Animation(RawAnimation.createCopy((RawAnimation) ResourceManager.getResourceItem(1850)), new Rectangle(0, 0, Utils.activeBounds.width, Utils.activeBounds.height));
		parentControl.addChildControl(board);
		board.alignToParent(3, true);

		hudControl = new HudControl(Utils.screenBounds);
		hudControl.setAnchors(12);
		parentControl.addChildControl(hudControl);

		hudTimer = new Timer(1000, true);
		hudTimer.tickEvent.addProcessor(this);
		// One-shot timer, started by each pick, so each pick is scored once.
		feedbackTimer = new Timer(FEEDBACK_TIME, false);
		feedbackTimer.tickEvent.addProcessor(this);
		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);

		// The sequence is built before the first updateTimeLabel call, which shows the starting
		// time and takes its first second.
		showSequence();
		hudTimer.start();
		updateTimeLabel();

		// The intro text comes only the first time; otherwise the popup of the current round,
		// chosen by seRound, opens the game.
		if (General.wasPopupShown[Popup.TYPE_SEQUENCE_MG] == 0)
		{
			Popup.ShowPopup(stateHandler, 1613 + GameMap.selLanguage, Popup.TYPE_SEQUENCE_MG);
			General.wasPopupShown[Popup.TYPE_SEQUENCE_MG] = 1;
		}
		else
		{
			Popup.ShowPopup(stateHandler, 1177 + General.seRound, Popup.TYPE_SEQUENCE_MG, true);
		}
		setSoftButtons(1103 + GameMap.selLanguage, 1099 + GameMap.selLanguage);

		SoundManager.playSound(1795, -1);
	}

	public void resumeState()
	{
		super.resumeState();
		setSoftButtons(1103 + GameMap.selLanguage, 1099 + GameMap.selLanguage);
	}

	public void disposeState()
	{
		super.disposeState();
		hudTimer.kill();
		feedbackTimer.kill();
		WindowManager.KEY_PRESSED_EVENT.removeProcessor(this);
	}

	/**
	 * Builds the row of General.seProblem's terms, "?" for the missing one, and its answers.
	 */
	private void showSequence()
	{
		// A level's rows run round by round; round 1 and sequence 2, for example, read row 1 * 4 +
		// 2 = 6.
		int[] seq = SEQUENCES[General.level][General.seRound * SEQS + General.seProblem];
		// The previous sequence's labels are removed and disposed before the new ones are made.
		if (content != null)
		{
			board.removeChildControl(content);
			content.dispose();
		}
		content = new Control(new Rectangle(0, 0, board.bounds.width, board.bounds.height));
		// The row goes back to its plain sprite, which a pick swaps for the right or the wrong
		// one.
		board.data.getControl(0, ROW_IDX).setSprite(ResourceManager.getSprite(1852));

		Rectangle row = board.data.getControl(0, ROW_IDX).getBounds();
		Font font = (Font) ResourceManager.getResourceItem(1076);
		// Each term gets an equal share of the row; a row 200 pixels wide gives 40-pixel cells.
		int cell = row.width / TERMS;
		for (int i = 0; i < TERMS; i++)
		{
			Label term = new Label(new Rectangle(row.left + i * cell, row.top, cell, row.height), new AString(i == seq[TERMS] ? "?" : "" + seq[i]), font, 1 | 2);
			content.addChildControl(term);
			if (i == seq[TERMS])
			{
				// Kept so a pick can write the chosen value in place of the "?".
				missing = term;
			}
		}

		// Spread evenly over the answers area, as LabyrinthQuiz lays its answers out.
		Rectangle area = board.data.getControl(0, ANSWERS_IDX).getBounds();
		// Every entry after the terms and the missing index is an answer; each row of the table
		// has three.
		answers = new AnswerControl[seq.length - TERMS - 1];
		selection = 0;
		int totalWidth = 0;
		for (int i = 0; i < answers.length; i++)
		{
			int value = seq[TERMS + 1 + i];
			answers[i] = new AnswerControl(area, new AString("" + value), font);
			answers[i].setFocus(i == selection);
			// The right answer is the one equal to the term at the missing index: for 2, 4, 6, 8,
			// 10 with index 3 and answers 7, 8, 9 it is 8, at index 1.
			if (value == seq[seq[TERMS]])
			{
				rightAnswerIdx = i;
			}
			totalWidth += answers[i].bounds.width;
		}
		// The spare width is split into one gap per answer, with half a gap before the first: an
		// area 180 wide at 0 with three 40-wide answers gives gaps of 20 and lefts 10, 70 and 130.
		int offset = (area.width - totalWidth) / answers.length;
		int left = area.left + (offset >> 1);
		for (int i = 0; i < answers.length; i++)
		{
			answers[i].bounds.left = left;
			content.addChildControl(answers[i]);
			left += answers[i].bounds.width + offset;
		}
		board.addChildControl(content);
		// picked is cleared so the keys work again on the new sequence.
		picked = false;
		hudControl.updateLeftLabel(new AString((General.seProblem + 1) + "/" + SEQS));
	}

	public void processEvent(EventArgs args)
	{
		if (args.event == WindowManager.KEY_PRESSED_EVENT)
		{
			// The right soft key leaves for the menu even while a pick is being shown.
			if (args.keyCode == WindowManager.KEY_SOFT_RIGHT)
			{
				Menu.goToMenu(Menu.TYPE_FEATURES_MENU);
				return;
			}
			// All other keys are ignored until the feedback timer scores the pick.
			if (picked)
			{
				return;
			}
			switch (args.keyCode)
			{
				case WindowManager.KEY_FIRE:
				case WindowManager.KEY_SOFT_LEFT:
					// The pick is shown (the row turns right or wrong) and scored when the
					// feedback ends; the countdown runs on meanwhile.
					picked = true;
					missing.setText(answers[selection].label.getText());
					board.data.getControl(0, ROW_IDX).setSprite(ResourceManager.getSprite(selection == rightAnswerIdx ? 1853 : 1854));
					board.invalidate();
					feedbackTimer.start();
					break;
				case WindowManager.KEY_LEFT:
				case WindowManager.KEY_RIGHT:
					answers[selection].setFocus(false);
					// Adding length - 1 steps back with wrap-around: with three answers, left from
					// 0 gives (0 + 2) % 3 = 2, and right from 2 gives 0.
					selection = (selection + (args.keyCode == WindowManager.KEY_RIGHT ? 1 : answers.length - 1)) % answers.length;
					answers[selection].setFocus(true);
					break;
				default:
					break;
			}
		}
		else if (args.event == feedbackTimer.tickEvent)
		{
			// Each round has two slots in sePoints: its points at 2 * round and its bonus right
			// after.
			int slot = General.seRound << 1;
			// The round's points are cleared at its first scored sequence.
			if (General.seProblem == 0)
			{
				General.sePoints[General.level][slot] = 0;
			}
			if (selection == rightAnswerIdx)
			{
				// The total is split by integer division, so any remainder of SE_POINTS over SEQS
				// is never awarded.
				General.sePoints[General.level][slot] += Score.SE_POINTS[General.level] / SEQS;
			}
			// The last sequence of a round ends it; otherwise the next sequence is built.
			if (++General.seProblem >= SEQS)
			{
				updateLevel();
			}
			else
			{
				showSequence();
			}
		}
		else if (args.event == hudTimer.tickEvent)
		{
			updateTimeLabel();
		}
	}

	/**
	 * seTimeLeft holds the seconds left, shown as mm:ss; at 0 the round ends.
	 */
	private void updateTimeLabel()
	{
		int minutes = General.seTimeLeft / 60;
		int seconds = General.seTimeLeft % 60;
		// Both parts are zero-padded, so 65 seconds show 01:05.
		hudControl.updateRightLabel(new AString((minutes > 9 ? "" : "0") + minutes + ":" + (seconds > 9 ? "" : "0") + seconds));
		// The time is shown before this check, so 00:00 is on screen when the round ends;
		// otherwise a second is taken after showing.
		if (General.seTimeLeft == 0)
		{
			updateLevel();
			return;
		}
		General.seTimeLeft--;
		// The right label flickers during the last ten seconds.
		hudControl.updateFlickers(false, General.seTimeLeft <= 10);
	}

	/**
	 * Ends the round: the time bonus when every sequence was answered with at least 5 s left, the
	 * time used; then the next round, or after three the results leading on to Links.
	 */
	private void updateLevel()
	{
		int slot = General.seRound << 1;
		// No sequence of this round was scored, so its points slot is set to 0 here, since only
		// the feedback handler otherwise clears it.
		if (General.seProblem == 0)
		{
			General.sePoints[General.level][slot] = 0;
		}
		General.sePoints[General.level][slot + 1] = (General.seProblem >= SEQS && General.seTimeLeft >= 5) ? Score.SE_BONUS : 0;
		// The time used is stored: 90 seconds allowed with 30 left stores 60.
		General.seTime[General.level][General.seRound] = Score.SE_TIME[General.level] - General.seTimeLeft;
		// Advancing and resetting here leave the saved place at the start of the next round.
		General.seRound++;
		General.seProblem = 0;
		General.seTimeLeft = Score.SE_TIME[General.level];

		// After the last round seRound goes back to 0 and the minigame is marked done before the
		// results show.
		if (General.seRound >= General.ROUNDS)
		{
			General.seRound = 0;
			General.setMGCompleted((byte) 3);
			ResultsPopup.ShowResults(Links.stateHandler, Score.getSELevelScore(General.level), Score.getSELevelBonus(General.level), ResultsPopup.TYPE_SEQUENCE_MG);
		}
		else
		{
			// The next round gets a new sequence, its full time shown with the first second taken,
			// then its own popup.
			showSequence();
			updateTimeLabel();
			Popup.ShowPopup(stateHandler, 1177 + General.seRound, Popup.TYPE_SEQUENCE_MG, true);
		}
	}
}
