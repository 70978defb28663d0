/*
 * Builds one of four menu screens, chosen by the static type that goToMenu sets before it enters
 * this state. entryState picks the option list TXT[type] and lays out the background, the
 * MenuControl, the soft keys and the level display. It then registers for menu-selection and key
 * events. processEvent maps the chosen option's text id to another menu, a text screen, a sub
 * screen or a mini game, and maps the right soft key to the way back from the Features and Options
 * menus.
 */
package usercode.states;

import com.garsazo.engine.AMAMIDlet;
import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.RawAnimation;
import com.garsazo.media.SoundManager;
import com.garsazo.sapi.Animation;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.Utils;

import usercode.General;
import usercode.controls.LevelControl;
import usercode.controls.MenuControl;

/**
 * You can use this State to add the main menu of your game
 */
public class Menu extends State {	
	/**
	 * Values of type; each one is also a row index into TXT, so they must stay 0..3 in the same
	 * order as the rows.
	 */
	public static final byte TYPE_MAIN_MENU = 0;
	public static final byte TYPE_MAIN_MENU_MG = 1;
	public static final byte TYPE_FEATURES_MENU = 2;
	public static final byte TYPE_OPTIONS_MENU = 3;

	private final int MENU_BACK_IDX = 3;
	
	//TODO check if there is another way of ordering the options and using the indexes
	// text ids of the options shown by each menu type
	private final int[][] TXT = {{1161+GameMap.selLanguage, 
								 1163+GameMap.selLanguage, 
								 1167+GameMap.selLanguage, 
								 1165+GameMap.selLanguage, 
								 1169+GameMap.selLanguage}, 
			
								{1161+GameMap.selLanguage, 
								1171+GameMap.selLanguage,
								1163+GameMap.selLanguage,
								1167+GameMap.selLanguage,
								1165+GameMap.selLanguage,
								1169+GameMap.selLanguage}, 
								
							   {1121+GameMap.selLanguage, 
								1147+GameMap.selLanguage, 
								1143+GameMap.selLanguage, 
								1145+GameMap.selLanguage, 
								1149+GameMap.selLanguage, 
								1151+GameMap.selLanguage, 
								1153+GameMap.selLanguage}, 
							   
							   {1173+GameMap.selLanguage, 
								1175+GameMap.selLanguage}};
		
	public static IStateBuilder getStateCreator() {
		return new IStateBuilder() {
			public State getState() {
				return new Menu();
			}
		};
	}
	
	protected void setResourceHandler() {
		resourceHandler = 1902;
	}	
	
	public void entryState() {
		if (type == TYPE_FEATURES_MENU) {
		}

		inputMode = 23;
		RawAnimation bkgAniData = (RawAnimation) ResourceManager.getResourceItem(1836);
		Rectangle bkgRect = bkgAniData.getControl(0, 0).getBounds();
		// The background is centred by shifting it back by half its excess over the screen, e.g. a
		// 260-wide image on a 240 screen gives xOffset 10, so it is moved by -10.
		int xOffset = (bkgRect.width - Utils.SCREEN_WIDTH) >> 1;
		int yOffset = (bkgRect.height - Utils.SCREEN_HEIGHT) >> 1;
		bkgRect.move(-xOffset, -yOffset);
		Animation bkgAni = new Animation(bkgAniData, bkgRect);
		parentControl.addChildControl(bkgAni);
		bkgAni.alignToParent(3, true);
		
		// The menu takes its bounds from control MENU_BACK_IDX in frame 0 of the background
		// animation, and its options from TXT[type], so type must be 0..3 here.
		menu = new MenuControl(bkgAniData.getControl(0, MENU_BACK_IDX).getBounds(), TXT[type]);
		parentControl.addChildControl(menu);
		menu.alignToParent(3, true);
		// Routes the menu's selection event to processEvent.
		menu.optionSelected.addProcessor(this);
		
		softBarControl.setFont(1076);
		softBarControl.setBackgroundColor(-1);
		// A right soft label is shown only on the Features and Options menus, which are the only
		// ones that handle a back key; -1 leaves it empty elsewhere.
		setSoftButtons(1109+GameMap.selLanguage, (type == TYPE_FEATURES_MENU || type == TYPE_OPTIONS_MENU) ? 1099+GameMap.selLanguage : -1);
		
		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
		
		lvControl = new LevelControl(General.level,-1);
		parentControl.addChildControl(lvControl);
		lvControl.alignToParent(17, true);
		
		SoundManager.playSound(1794, -1);
	}
	
	public void processEvent(EventArgs args) {
		if (args.event == WindowManager.KEY_PRESSED_EVENT) {
			switch (args.keyCode) {
			// On the two main menus the type check fails and control falls through to default, so
			// the key is ignored.
			case WindowManager.KEY_SOFT_RIGHT:
				//if user selects "Back" on the Features or Options menu go back to the main menu
				if (type == TYPE_FEATURES_MENU || type == TYPE_OPTIONS_MENU) {
					// Back returns to the MG main menu row when AMAMIDlet.hasIGA is set, otherwise
					// to the plain main menu.
					goToMenu(AMAMIDlet.hasIGA ? TYPE_MAIN_MENU_MG : TYPE_MAIN_MENU);
					break;
				}
			default:
				break;
			}
		} else if (args.event == menu.optionSelected) {
			int selection = menu.getSelected();
			// Each branch compares the selected id against one known id; an id with no branch does
			// nothing.
			if (TXT[type][selection] == 1161+GameMap.selLanguage) {
				goToMenu(TYPE_FEATURES_MENU);
			} else if (TXT[type][selection] == 1163+GameMap.selLanguage) {
				goToMenu(TYPE_OPTIONS_MENU);
			} else if (TXT[type][selection] == 1167+GameMap.selLanguage) {
				TextScreen.showTextScreen(TextScreen.TYPE_HELP);
			} else if (TXT[type][selection] == 1165+GameMap.selLanguage) {
				TextScreen.showTextScreen(TextScreen.TYPE_ABOUT);
			} else if (TXT[type][selection] == 1169+GameMap.selLanguage) {
				// Game data is saved before the MIDlet is destroyed, since nothing runs after
				// destroyApp.
				General.saveToRMS();
				AMAMIDlet.theMidlet.destroyApp(true);
			} else if (TXT[type][selection] == 1173+GameMap.selLanguage) {
				SoundsScreen.goToSoundsScreen(stateHandler);
			} else if (TXT[type][selection] == 1175+GameMap.selLanguage) {
				ResetScreen.goToResetScreen(stateHandler);
			} else if (TXT[type][selection] == 1121+GameMap.selLanguage) {
				StateMachine.transitTo(GameMap.stateHandler, true);
			} else if (TXT[type][selection] == 1143+GameMap.selLanguage) {
				StateMachine.transitTo(ParkingEscape.stateHandler, true);
			} else if (TXT[type][selection] == 1145+GameMap.selLanguage) {
				StateMachine.transitTo(SkyMath.stateHandler, true);
			} else if (TXT[type][selection] == 1147+GameMap.selLanguage) {
				StateMachine.transitTo(RoadBlocks.stateHandler, true);
			} else if (TXT[type][selection] == 1149+GameMap.selLanguage) {
				StateMachine.transitTo(Sequence.stateHandler, true);
			} else if (TXT[type][selection] == 1151+GameMap.selLanguage) {
				StateMachine.transitTo(Links.stateHandler, true);
			} else if (TXT[type][selection] == 1153+GameMap.selLanguage) {
				StateMachine.transitTo(Labyrinth.stateHandler, true);
			} else if (TXT[type][selection] == 1171+GameMap.selLanguage) {
				StateMachine.transitTo(GMGState.stateHandler, true);
			}
		}
	}
		
	/**
	 * Changes this state's type and transitates to it
	 * @param t		The type to use in this state
	 */
	public static void goToMenu(byte t) {
		// type is static so the Menu instance built on the transition reads it in entryState; it
		// must be set before the transit.
		type = t;
		StateMachine.transitTo(stateHandler, true);
	}
	
	/**
	 * Registered once when the class loads; every goToMenu reuses this handler.
	 */
	public static int stateHandler = StateMachine.registerState(getStateCreator());
	public static byte type;
	MenuControl menu;
	LevelControl lvControl;
}
