/*
 * Runs one quiz round in the labyrinth. entryState picks the next question from the level's
 * QUIZ_INFO row through the shared questionOrder and questionIdx. It then builds a popup animation
 * holding the robot animation, a scrollable question label and a row of answer controls, and
 * listens for keys and for the arrow timer. Left and right move focus among the answers, and up
 * and down scroll the question while flashing the arrow sprites. Fire or the left soft key grades
 * the focused answer, updates the static feedback and roboState, and returns to the Labyrinth
 * state. resetQuiz clears the shared order so the next round builds a new one.
 */
package usercode.states;

import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.Timer;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.RawAnimation;
import com.garsazo.lcdui.Sprite;
import com.garsazo.sapi.Animation;
import com.garsazo.sapi.AnimationControl;
import com.garsazo.sapi.Label;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.AString;
import com.garsazo.utils.Utils;

import usercode.General;
import usercode.controls.AnswerControl;

public class LabyrinthQuiz extends State implements ILabyrinth
{
	
	//<editor-fold defaultstate="collapsed" desc="constants">
	private final int UPDATE_ARROW_TIME			= 100;
	/**
	 * Control indexes in frame 0 of the popup animation data. The robot slot is read only for its
	 * size. The question and answer slots give the bounds of the label and of the answer row. The
	 * two arrow slots are kept as controls whose sprites are swapped while scrolling.
	 */
	private final int ROBO_BACK_IDX				= 0;
	private final int QUESTION_BACK_IDX			= 2;
	private final int ANSWERS_BACK_IDX			= 3;
	private final int UP_ARROW_IDX				= 4;
	private final int DOWN_ARROW_IDX			= 5;
	
	/**
	 * Animation resources indexed by roboState: MAD_ROBO_HAPPY (0) picks 1835,
	 * MAD_ROBO_INDIFFERENT (1) picks 1833 and MAD_ROBO_ANGRY (2) picks 1834.
	 */
	private final int[] MAD_ROBO_ANI			= {1835, 1833, 1834};
	private static final byte MAD_ROBO_HAPPY	= 0;
	private static final byte MAD_ROBO_INDIFFERENT	= 1;
	private static final byte MAD_ROBO_ANGRY	= 2;

	public static final byte FEEDBACK_NONE		= -1;
	public static final byte FEEDBACK_GOOD		= 0;
	public static final byte FEEDBACK_WRONG		= 1;
	//</editor-fold>
	
	public LabyrinthQuiz() { }
	
	/**
	 * Registering in a static initializer gives the state machine a builder that creates a fresh
	 * LabyrinthQuiz on demand; the returned handle is what showQuiz passes to transitTo.
	 */
	static public int stateHandler				= StateMachine.registerState(getStateCreator());
	
	static public IStateBuilder getStateCreator()
	{
		return new IStateBuilder() { public State getState() { return new LabyrinthQuiz(); } };
	}//end getStateCreator()
	
	protected void setResourceHandler() { resourceHandler = 1920; }
	
	/**
	 * Public and static, so the outcome of the last confirmed answer outlives this state instance;
	 * it stays FEEDBACK_NONE until the first answer is graded.
	 */
	public static byte feedback					= FEEDBACK_NONE;

	Animation popup;
	Animation madRoboAni;
	Label question;
	AnswerControl[] answers;
	/**
	 * Index of the focused answer. It starts at 0, addAnswers focuses that answer, and the left
	 * and right keys keep it in the range 0 to answers.length - 1.
	 */
	int selection;
	int rightAnswerIdx;
	/**
	 * Shared across rounds and kept within 0..2, it picks the robot animation the next time
	 * entryState runs. A correct answer moves it one step up and a wrong one moves it one step
	 * down.
	 */
	private static byte roboState				= MAD_ROBO_INDIFFERENT;

	Timer updateArrowsTimer;
	AnimationControl upArrow;
	AnimationControl downArrow;
	
	/**
	 * Static together with questionOrder, so successive quiz rounds walk through the same order
	 * instead of starting over.
	 */
	private static int questionIdx				= 0;
	public static int[] questionOrder;
	
	public void entryState()
	{
		inputMode = 23;
		
		// The order is built once per run of quizzes and sized to the question count. Each
		// question takes two QUIZ_INFO entries, so a row of 8 entries gives 4 questions and
		// generateUnique(4, 4).
		if(questionOrder == null)
			questionOrder						= Utils.generateUnique(QUIZ_INFO[General.level].length >> 1, QUIZ_INFO[General.level].length >> 1);

		// Advances before the question is read and wraps at the question count; with 4 questions
		// and a starting index of 0, the rounds use positions 1, 2, 3, 0, 1 and so on.
		questionIdx++;
		questionIdx %= (QUIZ_INFO[General.level].length >> 1);
		
		popup									= new Animation(RawAnimation.createCopy((RawAnimation) ResourceManager.getResourceItem(1831)), new Rectangle(0, 0, Utils.activeBounds.width, Utils.activeBounds.height));
		upArrow									= popup.data.getControl(0, UP_ARROW_IDX);
		downArrow								= popup.data.getControl(0, DOWN_ARROW_IDX);
		// Only the width and height of the robot slot are used: the robot animation is centered
		// horizontally in the popup at a fixed y of 70.
		Rectangle roboBounds					= popup.data.getControl(0, ROBO_BACK_IDX).getBounds();
		
		popup.bounds.moveTo(Utils.activeBounds.left, Utils.activeBounds.top);
		
		madRoboAni													= new Animation(MAD_ROBO_ANI[roboState], new Rectangle(popup.bounds.width / 2 - roboBounds.width / 2, 70, roboBounds.width, roboBounds.height));
		popup.addChildControl(madRoboAni);
		madRoboAni.start(0, 1, 8);
		
		rightAnswerIdx							= getTheRightAnswerIdx();
		addQuestion();
		addAnswers();		
		
		parentControl.addChildControl(popup);
		popup.alignToParent(3, true);
		
		// Starts idle. Only an up or down key press that scrolls the question starts it, and its
		// tick restores the normal arrow sprites.
		updateArrowsTimer						= new Timer(UPDATE_ARROW_TIME, false);
		updateArrowsTimer.tickEvent.addProcessor(this);
		
		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
	
		setSoftButtons(1109 + GameMap.selLanguage, -1);
	}//end entryState()
	
	public static void resetQuiz()
	{
		questionOrder = null;
		questionIdx = 0;
	}//end resetQuiz()
	
	/**
	 * The answer key is the string resource two ids after the question text. Its value is treated
	 * as one-based, so subtracting 1 makes it comparable with selection; if Utils.toInt yields 3,
	 * the right answer is answers[2].
	 */
	private int getTheRightAnswerIdx()
	{
		AString answerIdx						= ResourceManager.getString(QUIZ_INFO[General.level][questionOrder[questionIdx] << 1] + 2);
		
		return Utils.toInt(answerIdx.getNativeString().getBytes()) - 1;
		
	}//end getTheRightAnswerIdx()

	/**
	 * The label takes the question slot's bounds and the question text resource. The up arrow
	 * starts hidden, and the down arrow shows only when the text has a positive scroll range.
	 */
	private void addQuestion()
	{
		question								= new Label(popup.data.getControl(0, QUESTION_BACK_IDX).getBounds(), ResourceManager.getString(QUIZ_INFO[General.level][questionOrder[questionIdx] << 1]), (Font) ResourceManager.getResourceItem(1074), 18);
		popup.addChildControl(question);
		
		upArrow.setVisible(false);
		downArrow.setVisible(question.getScrollRange() > 0);
		
	}//end addQuestion()
	
	/**
	 * The answer count is the entry right after the question id, and answer i's text is the
	 * resource at question id + 4 + 2 * i; e.g. question id 900 with 3 answers uses 904, 906 and
	 * 908. Each control takes the row's top and keeps its own width, and these widths are summed
	 * for the layout below.
	 */
	private void addAnswers()
	{
		answers									= new AnswerControl[QUIZ_INFO[General.level][(questionOrder[questionIdx] << 1) + 1]];
		Font font								= (Font) ResourceManager.getResourceItem(1074);
		Rectangle answersBounds					= popup.data.getControl(0, ANSWERS_BACK_IDX).getBounds();
		
		int totalWidth							= 0;
		
		for(int i = 0; i < answers.length; ++i)
		{
			answers[i]							= new AnswerControl(Utils.activeBounds, ResourceManager.getString(QUIZ_INFO[General.level][questionOrder[questionIdx] << 1] + 4 + i * 2), font);
			answers[i].bounds.top				= answersBounds.top;
			answers[i].setFocus(i == selection);
			
			totalWidth							+= answers[i].bounds.width;
			
		}//end for(int i = 0; i < answers.length; ++i)
		
		// spread the answers evenly over the free width of the answers area
		int diff								= answersBounds.width - totalWidth;
		// Each answer is followed by a gap of offset, with half a gap before the first answer and
		// half after the last. The integer-division remainder, shifted after the subtraction since
		// minus binds tighter, is split over both ends. E.g. a 200 wide row, answers totalling 140
		// and 3 answers give diff 60, offset 20 and a first left of row left + 10.
		int offset								= diff / answers.length;
		int realDiff							= offset * answers.length;
		int left								= answersBounds.left + (offset >> 1) + (diff - realDiff >> 1);
		
		for(int i = 0; i < answers.length; ++i)
		{
			answers[i].bounds.left				= left;
			popup.addChildControl(answers[i]);
			left								+= answers[i].bounds.width + offset;
			
		}//end for(int i = 0; i < answers.length; ++i)
		
	}//end addAnswers()
	
	public void processEvent(EventArgs args)
	{
		if(args.event == WindowManager.KEY_PRESSED_EVENT)
		{
			switch(args.keyCode)
			{
				case WindowManager.KEY_FIRE:
				case WindowManager.KEY_SOFT_LEFT:
					
					// A correct answer raises roboState and a wrong one lowers it, each stopping
					// at the ends of 0..2, before control returns to the Labyrinth state.
					if(selection == rightAnswerIdx)
					{
						feedback = FEEDBACK_GOOD;
						if(roboState < MAD_ROBO_ANGRY) roboState++;
					}
					else
					{
						feedback = FEEDBACK_WRONG;
						if(roboState > MAD_ROBO_HAPPY) roboState--;
					}
					
					StateMachine.transitTo(Labyrinth.stateHandler, true);
					setSoftButtons(-1, -1);

				break;
					
				// Focus wraps: right from the last answer goes to the first, and left from the
				// first goes to the last.
				case WindowManager.KEY_RIGHT:
					answers[selection].setFocus(false);
					selection++;
					selection %= answers.length;
					answers[selection].setFocus(true);
				break;
					
				case WindowManager.KEY_LEFT:
					answers[selection].setFocus(false);
					selection--;
					if(selection < 0) selection = answers.length - 1;
					answers[selection].setFocus(true);
				break;

				// Without a scroll range the key is ignored and nothing is redrawn. If scrollDown
				// returns false, the down arrow gets pressed sprite 530 and the timer later
				// restores it; if it returns true, the down arrow is hidden. Either way the up
				// arrow is shown.
				case WindowManager.KEY_DOWN:
					if(question.getScrollRange() == 0) return;
					if(!question.scrollDown())
					{
						downArrow.setSprite((Sprite) ResourceManager.getResourceItem(530));
						updateArrowsTimer.start();
					}
					else downArrow.setVisible(false);
					
					upArrow.setVisible(true);
					parentControl.invalidate();

				break;
					
				// Mirror of the down key: a false result from scrollUp flashes the up arrow with
				// sprite 525, a true result hides it, and the down arrow is shown again.
				case WindowManager.KEY_UP:
					if(question.getScrollRange() == 0) return;
					if(!question.scrollUp())
					{
						upArrow.setSprite((Sprite) ResourceManager.getResourceItem(525));
						updateArrowsTimer.start();
					}
					else upArrow.setVisible(false);
					
					downArrow.setVisible(true);
					parentControl.invalidate();
				break;
					
			}//end switch(args.keyCode)
			
		}
		else if(args.event == updateArrowsTimer.tickEvent)
		{
			// Restarting on every tick keeps the timer firing every UPDATE_ARROW_TIME ms once
			// started, each time resetting both arrows to their normal sprites 524 and 531.
			updateArrowsTimer.start();
			
			upArrow.setSprite((Sprite) ResourceManager.getResourceItem(524));
			downArrow.setSprite((Sprite) ResourceManager.getResourceItem(531));
			
			parentControl.invalidate();
			
		}//end else
			
	}//end processEvent(EventArgs args)
	
	public static void showQuiz()
	{
		StateMachine.transitTo(stateHandler, false);
	}//end showQuiz()

}//end class LabyrinthQuiz
