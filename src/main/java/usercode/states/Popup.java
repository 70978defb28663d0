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
import com.garsazo.sapi.Label;
import com.garsazo.sapi.SpriteControl;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.AString;
import com.garsazo.utils.Utils;

import usercode.General;
import usercode.controls.ImageTextControl;

/**
 * This state implements the popups used by the mini games.
 * It shows the intro text of a mini game or the current round number.
 */
public class Popup extends State {	
	public static int stateHandler = StateMachine.registerState(getStateCreator());
	
	private final int ICON_IDX = 3;
	private final int TEXT_RECT_IDX = 4;

	/**
	 * Indexed by the TYPE_* values 0..5; TYPE_ROUND has no icon here.
	 */
	private final int[] MINIGAME_ICONS = new int[]{646, 644, 645, 647, 648, 649};
	
	public static final int TYPE_PARKING_MG = 0;
	public static final int TYPE_LABYRINTH_MG = 1;
	public static final int TYPE_LINKS_MG = 2;
	public static final int TYPE_ROADBLOCKS_MG = 3;
	public static final int TYPE_SEQUENCE_MG = 4;
	public static final int TYPE_SKYMATH_MG = 5;
	//to show only the Round number
	public static final int TYPE_ROUND = 6;
	// milliseconds
	private final int ARROW_CHANGE_TIME = 200;
	private Animation ani;
	private Label introText;
	//intro made of images and texts
	private ImageTextControl introImgText;
	private SpriteControl uArrow;
	private SpriteControl dArrow;
	private Timer arrowTimer;
	/**
	 * These statics are set by ShowPopup before the transition and read by the new instance in
	 * entryState.
	 */
	private static int type;
	private static int textId;
	private static int nextStateHandler;
	private static int[] icons;
	private static AString[] labels;
	private static boolean isRoundType;
	
	private RawAnimation raw;

	public static IStateBuilder getStateCreator() {
		return new IStateBuilder() {
			public State getState() {
				return new Popup();
			}
		};
	}
	
	protected void setResourceHandler() {
		resourceHandler = 1905;
	}	
	
	public void entryState() {
		inputMode = 23;
		//create base 
		SpriteControl bkg = new SpriteControl(Utils.screenBounds, ResourceManager.getSprite(661));
		parentControl.addChildControl(bkg);
		raw = (RawAnimation) ResourceManager.getResourceItem(1799);
		// the popup size covers all the controls of the first frame
		int right = 0;
		int bottom = 0;
		int controlsCount = raw.getControlsCount(0);
		for (int i = 0; i < controlsCount; i++) {
			Rectangle controlBounds = raw.getControl(0, i).getBounds();
			if (right < controlBounds.getRight()) {
				right = controlBounds.getRight();
			}
			if (bottom < controlBounds.getBottom()) {
				bottom = controlBounds.getBottom();
			}
		}
		ani = new Animation(raw, new Rectangle(0, 0, right, bottom));

		//change the image depending the current MG required

		raw.getControl(0, ICON_IDX).setSprite(ResourceManager.getSprite(MINIGAME_ICONS[type]));
		
		// Round popups use font 1076 and no arrows; intro text uses font 1074 and gets arrows only
		// if it scrolls.
		if (type == TYPE_PARKING_MG || type == TYPE_SEQUENCE_MG || type == TYPE_SKYMATH_MG || type == TYPE_LINKS_MG) {
			if (isRoundType) {
				introText = new Label(raw.getControl(0, TEXT_RECT_IDX).getBounds(), 
						  ResourceManager.getString(textId), 
						  (Font) ResourceManager.getResourceItem(1076), 
						  18);
				ani.addChildControl(introText);
				hideArrows();				
			}else {
				introText = new Label(raw.getControl(0, TEXT_RECT_IDX).getBounds(), 
									  ResourceManager.getString(textId), 
									  (Font) ResourceManager.getResourceItem(1074), 
									  18);
				ani.addChildControl(introText);
				if (introText.getScrollRange() != 0) {
					addArrows();
				}
			}
		} else if (type == TYPE_ROADBLOCKS_MG || type == TYPE_LABYRINTH_MG ) {
			if (isRoundType) {
				introText = new Label(raw.getControl(0, TEXT_RECT_IDX).getBounds(), 
						  ResourceManager.getString(textId), 
						  (Font) ResourceManager.getResourceItem(1076), 
						  18);
				ani.addChildControl(introText);
				hideArrows();				
			}else {
				introImgText = new ImageTextControl(raw.getControl(0, TEXT_RECT_IDX).getBounds(),
						  icons,
						  labels );

				ani.addChildControl(introImgText);
				if (introImgText.isScrollable()) {
					addArrows();
				}
			}

		}
		parentControl.addChildControl(ani);
		ani.alignToParent(3, true);

		softBarControl.setLabels(1103+GameMap.selLanguage, -1);
		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
		// Repeated key events let a held key keep scrolling.
		WindowManager.KEY_REPEATED_EVENT.addProcessor(this);
	}
	
	public void processEvent(EventArgs args) {
		if (args.event == WindowManager.KEY_PRESSED_EVENT || args.event == WindowManager.KEY_REPEATED_EVENT) {
			switch (args.keyCode) {
				case WindowManager.KEY_UP:
					// Roadblocks and labyrinth scroll the image text; their round popups have
					// none, so the key does nothing.
					if (type != TYPE_ROADBLOCKS_MG && type != TYPE_LABYRINTH_MG && introText != null) {
						introText.scrollUp();
						introText.invalidate();
						updateArrows(WindowManager.KEY_UP, true);
					} else if (introImgText != null) {
						introImgText.scrollUp();
						introImgText.invalidate();
						updateArrows(WindowManager.KEY_UP, true);
					}
				break;
				case WindowManager.KEY_DOWN:
					if (type != TYPE_ROADBLOCKS_MG && type != TYPE_LABYRINTH_MG && introText != null) {
						introText.scrollDown();
						introText.invalidate();
						updateArrows(WindowManager.KEY_DOWN, true);
					}else if (introImgText != null) {
						introImgText.scrollDown();
						introImgText.invalidate();
						updateArrows(WindowManager.KEY_DOWN, true);
					}
				break;
			// -8 falls through and closes the popup the same way.
			case WindowManager.KEY_FIRE:
				
			case WindowManager.KEY_SOFT_LEFT:
				// For parking, roadblocks, sequence and skymath, the first press swaps the intro
				// for the round label; the next press moves on.
				if (!isRoundType) {
					int round = 0;
					switch (type) {
					case TYPE_PARKING_MG:
						round = General.peRound;			
						break;
					case TYPE_ROADBLOCKS_MG:
						round = General.rbRound;
						break;
					case TYPE_SEQUENCE_MG:
						round = General.seRound;			
						break;
					case TYPE_SKYMATH_MG:
						round = General.smRound;			
						break;
					default:
						round = -1;
						break;
					}
					if (round == -1) {
						StateMachine.transitTo(nextStateHandler, true);
						break;
					}
					if ((introImgText) != null) {
						introImgText.setVisible(false);
					} else 	if (introText != null) {
						introText.setVisible(false);
					}
					Label roundText = new Label(raw.getControl(0, TEXT_RECT_IDX).getBounds(), 
												ResourceManager.getString(1177+round), 
												(Font) ResourceManager.getResourceItem(1076), 
												18);
					ani.addChildControl(roundText);
					// Setting this makes the next press take the transition below.
					isRoundType = true;
					hideArrows();
					break;
				}					
				StateMachine.transitTo(nextStateHandler, true);
			break;
			}
		} else if (arrowTimer != null && args.event == arrowTimer.tickEvent) {
			// Each tick restores the normal arrow sprites ARROW_CHANGE_TIME after a highlight.
			updateArrows(0, false);
		}
	}
	
	/**
	 * Uses this state to show an intro text
	 * @param nextState	The next state to transit to when the player closes the popup
	 * @param txtId		The ID of the intro text to show
	 * @param _type		The mini game type of the popup
	 */
	public static void ShowPopup(int nextState, int txtId, int _type) {
		// icons and labels are left as they were; they are read only for roadblocks and labyrinth
		// intros.
		nextStateHandler = nextState;
		textId = txtId;
		type = _type;
		isRoundType = false;
		StateMachine.transitTo(stateHandler, false);
	}
	
	public static void ShowPopup(int nextState, int txtId, int _type, boolean isRound) {
		nextStateHandler = nextState;
		textId = txtId;
		type = _type;
		isRoundType = isRound;
		StateMachine.transitTo(stateHandler, false);
	}
	/**
	 * Shows a popup including images and text (using icons resources)
	 * @param nextState handler used when user ends back
	 * @param iconIdx the icons to show
	 * @param labelTexts the texts to show
	 * @param _type	The mini game type of the popup
	 */
	public static void ShowPopup(int nextState, int[] iconIdx, AString[] labelTexts , int _type) {
		// textId is left as it was; these types read icons and labels instead.
		nextStateHandler = nextState;
		type = _type;
		icons = iconIdx;
		labels = labelTexts;
		isRoundType = false;
		StateMachine.transitTo(stateHandler, false);
	}
	
	/**
	 * Shows the up & down arrows for scrolling the current message
	 */
	private void addArrows() {
		Sprite upArrow = ResourceManager.getSprite(565);
		Sprite downArrow = ResourceManager.getSprite(567);
		// Both arrows take the up sprite's size; the up arrow sits 20 pixels above the middle, the
		// down arrow at the bottom.
		uArrow = new SpriteControl(new Rectangle(
				(ani.bounds.width - upArrow.width) >> 1, 
				(ani.bounds.height / 2) - 20, 
				upArrow.getWidth(), 
				upArrow.getHeight()), 
				upArrow);
		dArrow = new SpriteControl(new Rectangle(
				(ani.bounds.width - upArrow.width) >> 1, 
				(ani.bounds.height - upArrow.height), 
				upArrow.getWidth(), 
				upArrow.getHeight()), 
				downArrow);
		ani.addChildControl(uArrow);
		ani.addChildControl(dArrow);
		// The timer is not started here; each scroll press starts it.
		arrowTimer = new Timer(ARROW_CHANGE_TIME, false);
		arrowTimer.tickEvent.addProcessor(this);
	}
	
	/**
	 * Hides the scroll arrows
	 */
	private void hideArrows() {
		if (uArrow != null) {
			uArrow.setVisible(false);
		}
		if (dArrow != null) {
			dArrow.setVisible(false);
		}
	}
	
	public void disposeState() {
		if (arrowTimer != null) {
			arrowTimer.kill();
			arrowTimer = null;
		}
		super.disposeState();
		WindowManager.KEY_PRESSED_EVENT.removeProcessor(this);
		WindowManager.KEY_REPEATED_EVENT.removeProcessor(this);
	}
	
	/**
	 * Highlights an arrow depending on the pressed key
	 * @param key		The pressed key
	 * @param pressed	Whether to highlight the arrow or to set it to its normal state
	 */
	private void updateArrows(int key, boolean pressed) {
		// Arrows exist only when the content scrolls, so this return also keeps uArrow and dArrow
		// from being used while null.
		if ((introText != null && introText.getScrollRange() == 0) 
			|| (introImgText != null && !introImgText.isScrollable())) {
			return;
		}
		if (pressed) {
			arrowTimer.start();
			if (key == WindowManager.KEY_UP) {
				uArrow.sprite = ResourceManager.getSprite(564);
			} else if (key == WindowManager.KEY_DOWN) {
				dArrow.sprite = ResourceManager.getSprite(566);
			}
		} else {
			uArrow.sprite = ResourceManager.getSprite(565);
			dArrow.sprite = ResourceManager.getSprite(567);
		}
		// Sprites are swapped directly, so the parent is repainted.
		parentControl.invalidate();
	}
}
