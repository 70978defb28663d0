package usercode.states;

import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.Timer;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.Font;
import com.garsazo.media.SoundManager;
import com.garsazo.sapi.SpriteControl;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.AString;
import com.garsazo.utils.Utils;

import usercode.General;
import usercode.Score;
import usercode.controls.AnswerControl;
import usercode.controls.HudControl;
import usercode.controls.SkyProblemControl;

/**
 * Sky math mini game: a round is PROBLEMS equations with a blank, one after another. The answers
 * float in the sky above the equation; left and right move between them, fire picks one.
 */
public class SkyMath extends State
{
	private static final int PROBLEMS = 4;
	private static final int SKY_COLOR = 0xff90c8f0;
	/**
	 * Indexed as [(level * 3 + round) * PROBLEMS + problem]: the terms, the last one the result.
	 */
	private static final String[][] EQUATIONS = {
		{"2", "+", "_", "=", "5"}, {"_", "+", "4", "=", "9"}, {"7", "-", "_", "=", "3"}, {"6", "+", "3", "=", "_"},
		{"8", "-", "_", "=", "2"}, {"_", "-", "5", "=", "4"}, {"3", "+", "_", "=", "11"}, {"12", "-", "4", "=", "_"},
		{"_", "+", "7", "=", "15"}, {"14", "-", "_", "=", "6"}, {"9", "+", "_", "=", "17"}, {"_", "-", "8", "=", "7"},
		{"3", "x", "_", "=", "12"}, {"_", "x", "5", "=", "20"}, {"18", "/", "_", "=", "6"}, {"7", "x", "6", "=", "_"},
		{"_", "/", "4", "=", "8"}, {"9", "x", "_", "=", "54"}, {"45", "/", "_", "=", "9"}, {"_", "x", "8", "=", "56"},
		{"63", "/", "_", "=", "7"}, {"_", "x", "12", "=", "48"}, {"8", "x", "_", "=", "72"}, {"_", "/", "6", "=", "11"},
		{"2", "x", "_", "+", "3", "=", "11"}, {"_", "x", "3", "-", "4", "=", "11"}, {"20", "-", "_", "x", "3", "=", "8"}, {"_", "/", "3", "+", "2", "=", "7"},
		{"4", "x", "5", "-", "_", "=", "13"}, {"_", "+", "6", "x", "2", "=", "19"}, {"30", "/", "_", "+", "1", "=", "6"}, {"3", "x", "_", "+", "7", "=", "31"},
		{"_", "x", "4", "+", "9", "=", "45"}, {"50", "-", "_", "x", "6", "=", "8"}, {"6", "x", "7", "-", "_", "=", "33"}, {"_", "/", "4", "-", "3", "=", "5"},
		{"(_", "+", "3)", "x", "4", "=", "36"}, {"(8", "-", "_)", "x", "5", "=", "15"}, {"12", "x", "_", "-", "25", "=", "71"}, {"(_", "+", "7)", "/", "3", "=", "5"},
		{"15", "x", "_", "+", "12", "=", "87"}, {"(9", "+", "_)", "x", "6", "=", "84"}, {"_", "x", "11", "-", "19", "=", "80"}, {"(_", "-", "4)", "x", "7", "=", "63"},
		{"144", "/", "_", "+", "8", "=", "20"}, {"(6", "+", "_)", "x", "8", "=", "104"}, {"13", "x", "_", "-", "17", "=", "61"}, {"_", "/", "4", "+", "9", "=", "16"}};
	/**
	 * The answers shown for each equation, left to right; RIGHT_ANSWER is the index of the right one.
	 */
	private static final int[][] ANSWERS = {
		{4, 3, 2}, {5, 6, 4}, {3, 5, 4}, {9, 8, 10}, {5, 6, 7}, {8, 10, 9}, {8, 7, 9}, {7, 9, 8}, {8, 9, 7}, {9, 8, 7}, {7, 9, 8}, {15, 14, 16},
		{3, 4, 5}, {4, 5, 3}, {2, 4, 3}, {42, 36, 48}, {36, 32, 28}, {7, 5, 6}, {5, 6, 4}, {6, 7, 8}, {8, 9, 7}, {4, 3, 6}, {8, 10, 9}, {66, 56, 72},
		{4, 5, 3}, {6, 5, 4}, {3, 5, 4}, {15, 18, 12}, {6, 7, 8}, {7, 8, 6}, {5, 6, 10}, {7, 9, 8}, {9, 8, 7}, {8, 6, 7}, {9, 8, 11}, {28, 32, 36},
		{6, 9, 5}, {3, 5, 4}, {7, 8, 9}, {9, 8, 6}, {5, 6, 7}, {4, 6, 5}, {8, 9, 7}, {13, 12, 11}, {12, 14, 11}, {6, 8, 7}, {5, 7, 6}, {24, 28, 32}};
	private static final int[] RIGHT_ANSWER = {
		1, 0, 2, 0, 1, 2, 0, 2, 0, 1, 2, 0,
		1, 0, 2, 0, 1, 2, 0, 1, 1, 0, 2, 0,
		0, 1, 2, 0, 1, 0, 1, 2, 0, 2, 0, 1,
		0, 1, 1, 1, 0, 2, 1, 0, 0, 2, 2, 1};

	private HudControl hudControl;
	private SkyProblemControl problem;
	private AnswerControl[] answers;
	private int focus;
	/**
	 * Set from a pick until its feedback, so one equation takes one pick.
	 */
	private boolean picked;
	private Timer hudTimer;

	public static int stateHandler = StateMachine.registerState(getStateCreator());

	public static IStateBuilder getStateCreator()
	{
		return new IStateBuilder()
		{
			public State getState()
			{
				return new SkyMath();
			}
		};
	}

	protected void setResourceHandler()
	{
		resourceHandler = 1913;
	}

	public void entryState()
	{
		inputMode = 23;
		General.currentMinigame = 2;
		boolean resume = General.fromResume;
		General.fromResume = false;

		parentControl.addChildControl(new SpriteControl(Utils.activeBounds, SKY_COLOR));
		hudControl = new HudControl(Utils.screenBounds);
		parentControl.addChildControl(hudControl);
		hudControl.alignToParent(12, true);

		hudTimer = new Timer(1000, true);
		hudTimer.tickEvent.addProcessor(this);
		// Goes on with the saved round and equation, whether resumed or entered again.
		showProblem();
		updateTimeLabel();
		hudTimer.start();
		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);

		if (General.wasPopupShown[Popup.TYPE_SKYMATH_MG] == 0)
		{
			Popup.ShowPopup(stateHandler, 1611 + GameMap.selLanguage, Popup.TYPE_SKYMATH_MG);
			General.wasPopupShown[Popup.TYPE_SKYMATH_MG] = 1;
		}
		else if (!resume)
		{
			Popup.ShowPopup(stateHandler, 1177 + General.smRound, Popup.TYPE_SKYMATH_MG, true);
		}
		setSoftButtons(1103 + GameMap.selLanguage, 1099 + GameMap.selLanguage);
		SoundManager.playSound(1793, -1);
	}

	public void disposeState()
	{
		super.disposeState();
		hudTimer.kill();
		hudTimer = null;
		WindowManager.KEY_PRESSED_EVENT.removeProcessor(this);
	}

	public void processEvent(EventArgs args)
	{
		if (args.event == WindowManager.KEY_PRESSED_EVENT)
		{
			switch (args.keyCode)
			{
				case WindowManager.KEY_LEFT:
					moveFocus(-1);
					break;
				case WindowManager.KEY_RIGHT:
					moveFocus(1);
					break;
				case WindowManager.KEY_FIRE:
				case WindowManager.KEY_SOFT_LEFT:
					pick();
					break;
				case WindowManager.KEY_SOFT_RIGHT:
					Menu.goToMenu(Menu.TYPE_FEATURES_MENU);
					break;
				default:
					break;
			}
		}
		else if (args.event == hudTimer.tickEvent)
		{
			updateTimeLabel();
		}
		else if (problem != null && args.event == problem.feedback)
		{
			// A right answer scores its share of the round's points.
			if (((Boolean) args.info).booleanValue())
				General.smPoints[General.level][General.smRound << 1] += Score.SM_POINTS[General.level] / PROBLEMS;
			General.smProblem++;
			if (General.smProblem >= PROBLEMS)
				updateLevel(true);
			else
				showProblem();
		}
	}

	private int problemIndex()
	{
		return (General.level * General.ROUNDS + General.smRound) * PROBLEMS + General.smProblem;
	}

	/**
	 * Replaces the equation and the answers with those of General.smProblem; the first one of a
	 * round clears the round's points.
	 */
	private void showProblem()
	{
		if (problem != null)
		{
			parentControl.removeChildControl(problem);
			problem.dispose();
			for (int i = 0; i < answers.length; i++)
			{
				parentControl.removeChildControl(answers[i]);
				answers[i].dispose();
			}
		}
		if (General.smProblem == 0)
		{
			General.smPoints[General.level][General.smRound << 1] = 0;
			General.smPoints[General.level][(General.smRound << 1) + 1] = 0;
		}
		int idx = problemIndex();
		problem = new SkyProblemControl(EQUATIONS[idx]);
		problem.feedback.addProcessor(this);
		parentControl.addChildControl(problem);
		problem.alignToParent(32, true);

		// The answers sit side by side in the sky, at alternate heights.
		Font font = (Font) ResourceManager.getResourceItem(1077);
		int count = ANSWERS[idx].length;
		int skyTop = hudControl.bounds.height;
		int skyHeight = problem.bounds.top - skyTop;
		answers = new AnswerControl[count];
		for (int i = 0; i < count; i++)
		{
			answers[i] = new AnswerControl(new Rectangle(0, 0, 0, 0), new AString("" + ANSWERS[idx][i]), font);
			Rectangle r = answers[i].bounds;
			r.left = (2 * i + 1) * parentControl.bounds.width / (2 * count) - (r.width >> 1);
			r.top = skyTop + (skyHeight - r.height) * ((i % 2) == 0 ? 1 : 3) / 4;
			parentControl.addChildControl(answers[i]);
		}
		focus = 0;
		answers[focus].setFocus(true);
		picked = false;
		hudControl.updateLeftLabel(new AString((General.smProblem + 1) + "/" + PROBLEMS));
	}

	private void moveFocus(int step)
	{
		if (picked)
			return;
		answers[focus].setFocus(false);
		focus = (focus + step + answers.length) % answers.length;
		answers[focus].setFocus(true);
	}

	/**
	 * The focused answer goes into the blank; the equation's feedback event follows.
	 */
	private void pick()
	{
		if (picked)
			return;
		picked = true;
		int idx = problemIndex();
		answers[focus].setVisible(false);
		problem.fillInTheBlank(new AString[] {new AString("" + ANSWERS[idx][focus]),
				focus == RIGHT_ANSWER[idx] ? General.RIGHT : new AString("W")});
	}

	/**
	 * smTimeLeft holds the seconds left, shown as mm:ss; reaching 0 ends the round.
	 */
	private void updateTimeLabel()
	{
		if (General.smTimeLeft == 0)
		{
			updateLevel(false);
			return;
		}
		int minutes = General.smTimeLeft / 60;
		int seconds = General.smTimeLeft % 60;
		hudControl.updateRightLabel(new AString((minutes > 9 ? "" : "0") + minutes + ":" + (seconds > 9 ? "" : "0") + seconds));
		General.smTimeLeft--;
		hudControl.updateFlickers(false, General.smTimeLeft <= 10);
	}

	/**
	 * Ends the round: a round solved with 5 s or more left earns the time bonus. After the third
	 * round the results lead on to Sequence; otherwise the next round starts behind its popup.
	 */
	private void updateLevel(boolean solved)
	{
		if (solved && General.smTimeLeft >= 5)
			General.smPoints[General.level][(General.smRound << 1) + 1] = Score.SM_BONUS;
		General.smTime[General.level][General.smRound] = Score.SM_TIME[General.level] - General.smTimeLeft;
		General.smTimeLeft = Score.SM_TIME[General.level];
		General.smProblem = 0;
		General.smRound++;

		if (General.smRound >= General.ROUNDS)
		{
			General.smRound = 0;
			hudTimer.stop();
			General.setMGCompleted((byte) 2);
			ResultsPopup.ShowResults(Sequence.stateHandler, Score.getSMLevelScore(General.level),
					Score.getSMLevelBonus(General.level), ResultsPopup.TYPE_SKYMATH_MG);
		}
		else
		{
			showProblem();
			updateTimeLabel();
			Popup.ShowPopup(stateHandler, 1177 + General.smRound, Popup.TYPE_SKYMATH_MG, true);
		}
	}
}
