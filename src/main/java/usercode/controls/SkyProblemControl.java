/*
 * Shows one sky problem as a row of three animated boxes: the equation terms, the result, and a
 * check mark that starts hidden. The constructor loads the boxes, spreads them across the screen
 * width and builds one label per equation entry, with the last entry going into the result box.
 * fillInTheBlank writes the chosen answer into the label holding the answer field and starts the
 * flicker timer. Flicker ticks alternate the label fonts, then show the check mark and start the
 * feedback timer. That timer's tick raises feedback with whether the answer was right.
 */
package usercode.controls;

import com.garsazo.engine.Event;
import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.Timer;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.RawAnimation;
import com.garsazo.lcdui.Sprite;
import com.garsazo.sapi.Animation;
import com.garsazo.sapi.AnimationControl;
import com.garsazo.sapi.Control;
import com.garsazo.sapi.Label;
import com.garsazo.utils.AString;
import com.garsazo.utils.Utils;

import usercode.General;

public class SkyProblemControl extends Control
{
	private final int BACK_IDX = 0;
	private final int EQUATION_BOUNDS_IDX = 3;
	private final int RESULT_BOUNDS_IDX = 3;
	/**
	 * Indexed by the exponent parsed in fillInTheBlank, so only exponents 0 to 9 have a symbol;
	 * exponent 3 picks the fourth entry.
	 */
	private final String[] powSymbolMap = { "l", "z", "x", "c", "v", "b", "n", "m", "j", "k" };
	private final int ANSW_IDX = 2;
	private final byte MODE_HIDDEN = 0;
	private final byte MODE_WRONG = 1;
	private final byte MODE_RIGHT = 2;
	private final int FLICKER_TIME = 100;
	private final int FLICKERS_NB = 10;
	private final int FEEDBACK_TIME = 1000;
	
	
	Animation equationBox, resultBox, checkBox;	
	
	Label[] equationLabels;
	Rectangle equationBounds;
	Rectangle resultBounds;
	int missingLabelIdx;
	
	int totalWidth;
	
	// effect
	Font defaultFont, rightAnswerFont, wrongAnswerFont;
	Timer flickerTimer;
	int flickerCount;
	
	public Event feedback = new Event();
	
	/**
	 * Started only once flickering has finished; its tick is what raises feedback.
	 */
	Timer feedbackTimer = new Timer(FEEDBACK_TIME, false);
	/**
	 * Set by fillInTheBlank; it picks the flicker font and the check-mark sprite.
	 */
	boolean isTheCorrectOne;

	public SkyProblemControl(String[] equation)
	{
		// Starts at zero size; the height and width are set at the end of the constructor, once
		// the children exist.
		super(new Rectangle(0, 0, 0, 0));
		
		feedbackTimer.tickEvent.addProcessor(this);
		
		flickerTimer = new Timer(FLICKER_TIME, true);
		flickerTimer.tickEvent.addProcessor(this);
		
		defaultFont = (Font) ResourceManager.getResourceItem(1077);
		wrongAnswerFont = (Font) ResourceManager.getResourceItem(1078);
		rightAnswerFont = (Font) ResourceManager.getResourceItem(1079);
		
		totalWidth = 0;
		RawAnimation raw;	
		Rectangle aniBounds;
		
		raw = (RawAnimation) ResourceManager.getResourceItem(1807);
		aniBounds = new Rectangle(raw.getControl(0, BACK_IDX).getBounds());
		equationBox = new Animation(raw, aniBounds);
		// Control 3 of each box marks where the text goes; createEquation reads these bounds, so
		// they must be set before it runs.
		equationBounds = equationBox.data.getControl(0, EQUATION_BOUNDS_IDX).getBounds();
		totalWidth += aniBounds.width;
		
		raw = (RawAnimation) ResourceManager.getResourceItem(1808);
		aniBounds = new Rectangle(raw.getControl(0, BACK_IDX).getBounds());
		resultBox = new Animation(raw, aniBounds);
		resultBounds = resultBox.data.getControl(0, RESULT_BOUNDS_IDX).getBounds();
		totalWidth += aniBounds.width;
		
		raw = (RawAnimation) ResourceManager.getResourceItem(1809);
		aniBounds = new Rectangle(raw.getControl(0, BACK_IDX).getBounds());
		checkBox = new Animation(raw, aniBounds);
		totalWidth += aniBounds.width;
		
		// Needs totalWidth summed over all three boxes, so it can only run after the third box is
		// loaded.
		updateChildsBounds();
		updateCheckBox(MODE_HIDDEN);
	
		createEquation(equation);
		
		addChildControl(equationBox);
		addChildControl(resultBox);
		addChildControl(checkBox);
		
		// big kludge...
		for(int i = 0; i < childrenCount; i++)
		{
			// The height grows to that of the tallest child so every box fits when aligned.
			if(bounds.height < children[i].bounds.height)
				bounds.height = children[i].bounds.height;
		}
		this.bounds.width = Utils.SCREEN_WIDTH;
		
		equationBox.alignToParent(32, true);
		resultBox.alignToParent(32, true);
		checkBox.alignToParent(32, true);
	}
	
	
	public void updateChildsBounds()
	{
		// Splits the free width into three equal gaps: one between each pair of boxes, with half a
		// gap plus half the remainder before the first box. With diff 100, offset is 33, the
		// remainder is 1 and left is 16.
		int diff = Utils.SCREEN_WIDTH - totalWidth;
		int offset = diff / 3;
		int realDiff = offset * 3;
		int left = (offset >> 1) + ((diff - realDiff) >> 1);
		
		equationBox.bounds.left = left;
		left += equationBox.bounds.width + offset;
	
		resultBox.bounds.left = left;
		left += resultBox.bounds.width + offset;
	
		checkBox.bounds.left = left;
	}
	
	
	private void updateCheckBox(int mode)
	{
		AnimationControl theAnswer = checkBox.data.getControl(0, ANSW_IDX);
		
		if(mode == MODE_HIDDEN) // Hidden
		{
			theAnswer.setVisible(false);
			return;
		} 
	
		// Any mode other than hidden shows the sprite, and only MODE_RIGHT picks the right-answer
		// sprite.
		theAnswer.setSprite((Sprite) ResourceManager.getResourceItem(mode == MODE_RIGHT ? 1043 : 1042));
		theAnswer.setVisible(true);
	}
	
	
	public void fillInTheBlank(AString[] answerInfo)
	{	
		AString answer = equationLabels[missingLabelIdx].getText();
		
		// answerInfo[0] is the answer text. A plain answer field is replaced by it directly;
		// otherwise it is read as an exponent and shown through powSymbolMap.
		if(answer.indexOf(General.ANSWER_FIELD) != -1)
		{
			answer.replace(General.ANSWER_FIELD, answerInfo[0]);
		}
		else
		{
			int exponent = Utils.toInt(answerInfo[0].toString());
			answer.replace(General.POW_ANSWER_FIELD, new AString(powSymbolMap[exponent]));
		}
	
		int width = equationLabels[missingLabelIdx].getFont().getStringWidth(answer);  
	
		Rectangle newBounds = new Rectangle(equationLabels[missingLabelIdx].bounds);
		// Keeps the label centred on its old spot: an old width of 20 and a new width of 12 move
		// left by 4.
		newBounds.left += (newBounds.width - width) >> 1;
		newBounds.width = width;
		equationLabels[missingLabelIdx].updateBounds(newBounds);
		equationLabels[missingLabelIdx].setText(answer);
	
		// answerInfo[1] marks the answer as right when it equals General.RIGHT.
		isTheCorrectOne = answerInfo[1].equals(General.RIGHT);
		
		flickerCount = 0; 
		flickerTimer.start(); // start a timer for flicker animation
		invalidate();
	}
	
	
	private void createEquation(String[] equation)
	{
		equationLabels = new Label[equation.length];
		int width = 0;
	
		// The last entry is kept for the result label, so this loop fills all but the last slot.
		for(int i = 0; i < equationLabels.length - 1; i++)
		{
			AString text = new AString(equation[i]);
			equationLabels[i] = new Label(new Rectangle(0, equationBounds.top, defaultFont.getStringWidth(text), equationBounds.height),
										  text, defaultFont, 18);
			
			width += equationLabels[i].bounds.width;
			
			// If several entries hold a field, the last one wins; if none does, missingLabelIdx
			// stays 0.
			if((text.indexOf(General.ANSWER_FIELD) != -1) || (text.indexOf(General.POW_ANSWER_FIELD) != -1))
				missingLabelIdx = i;
		}
	
		int diff = equationBounds.width - width;
		// Needs at least two entries. With a box width of 100, total text width of 70 and three
		// terms, diff is 30, offset is 10 and the first term starts 5 px into the box.
		int offset = diff / (equationLabels.length - 1);
		int realDiff = offset * (equationLabels.length - 1);
		int left = (offset >> 1) + ((diff - realDiff) >> 1) + equationBounds.left;
		
		for(int i = 0; i < equationLabels.length - 1; i++)
		{
			equationLabels[i].bounds.left = left;
			left += equationLabels[i].bounds.width + offset;
			equationBox.addChildControl(equationLabels[i]);
		}
	
		// result
		AString text = new AString(equation[equationLabels.length - 1]);
		width = defaultFont.getStringWidth(text);
		// Subtraction binds tighter than >>, so this centres the text in resultBounds:
		// (resultBounds.width - width) / 2.
		equationLabels[equationLabels.length - 1] = new Label(new Rectangle((resultBounds.width - width >> 1) + resultBounds.left, resultBounds.top, width, resultBounds.height),
															  text, defaultFont, 18);
		
		if((text.indexOf(General.ANSWER_FIELD) != -1) || (text.indexOf(General.POW_ANSWER_FIELD) != -1))
			missingLabelIdx = equationLabels.length - 1;
	
		resultBox.addChildControl(equationLabels[equationLabels.length - 1]);
	}
	
	
	public void updateLabels(Font font)
	{
		for(int i = 0; i < equationLabels.length; i++)
			equationLabels[i].setFont(font);
		
		invalidate();
	}
	
	
	public void processEvent(EventArgs args)
	{
		// To roll font. Maybe we have to leave the font unchaged if the answer is right?
		if(args.event == flickerTimer.tickEvent)
		{	
			flickerCount++;
			
			// Ticks 1 to 10 alternate the fonts, with odd ticks coloured and even ticks default.
			// The 11th tick restores the default font, stops flickering, starts the feedback timer
			// and shows the check mark.
			if(flickerCount > FLICKERS_NB)
			{	
				updateLabels(defaultFont);
				flickerTimer.stop();
				feedbackTimer.start();
				updateCheckBox(isTheCorrectOne == true ? MODE_RIGHT : MODE_WRONG);
				return;
			}
			
			updateLabels(((flickerCount % 2) == 0) ? defaultFont : (isTheCorrectOne == true ? rightAnswerFont : wrongAnswerFont));
		}
		else if(args.event == feedbackTimer.tickEvent)
		{
			// Listeners read the outcome as a Boolean in the event's info.
			feedback.args.info = new Boolean(isTheCorrectOne);
			feedback.raise();
		}
	}
	
	
	public void dispose()
	{
		super.dispose();
		
		flickerTimer.kill();
		flickerTimer = null;
		feedbackTimer.kill();
		feedbackTimer = null;
	}
}
