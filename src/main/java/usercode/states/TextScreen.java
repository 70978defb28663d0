/*
 * Shows a full-screen text page, either the about text or the help text, over a background image
 * with two cog sprites framing the text popup. A caller sets the static type through
 * showTextScreen, which then switches the state machine to this state, so entryState reads that
 * type when it builds the controls. Key presses reach this state only between entryState, which
 * registers for them, and disposeState, which unregisters. The right soft key returns to a main
 * menu.
 */
package usercode.states;

import com.garsazo.engine.AMAMIDlet;
import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.RawAnimation;
import com.garsazo.lcdui.Sprite;
import com.garsazo.sapi.Animation;
import com.garsazo.sapi.SpriteControl;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.AString;
import com.garsazo.utils.Utils;

import usercode.controls.TextScreenPopup;

public class TextScreen extends State{
	public static byte TYPE_ABOUT = 0;
	public static byte TYPE_HELP = 1;
	public static byte type;
	
	public static int stateHandler;
	static{
		// Runs once when the class is initialised; the returned handle is what showTextScreen
		// passes to transitTo.
		stateHandler = StateMachine.registerState(getStateCreator());
	}
	
	private RawAnimation raw;
	private Animation ani;
	private TextScreenPopup textPopup;
	
	public static IStateBuilder getStateCreator(){
		return new IStateBuilder() {
			@Override
			public State getState() {
				return new TextScreen();
			}
		};
	}

	@Override
	protected void setResourceHandler() {
		resourceHandler = 1904;		
	}
	
	public void entryState(){
		inputMode = 23;
		
		//Background image
		SpriteControl bkg = new SpriteControl(Utils.screenBounds, (Sprite)(ResourceManager.getResourceItem(698)));
		parentControl.addChildControl(bkg);
	
		//Texts
		if (type == TYPE_ABOUT) {
			// Both texts are picked by adding the selected language index to a base id; the about
			// text is read as raw bytes and wrapped, while the help text already comes as a
			// string.
			textPopup = new TextScreenPopup(Utils.activeBounds, new AString(GameMap.getTextBytes(1137 + GameMap.selLanguage)));
		} else if (type == TYPE_HELP) {
			textPopup = new TextScreenPopup(Utils.activeBounds, ResourceManager.getString(1135 + GameMap.selLanguage));
		}
		parentControl.addChildControl(textPopup);
		textPopup.setAnchors(3);
        
		//Sprites
		Sprite lCog = ResourceManager.getSprite(561);
		// Places the left cog from the popup's left edge, shifted by how much the cog is wider
		// than sprite 539; e.g. popup left 10, cog width 80 and sprite width 50 give 10 - 30 + 20
		// = 0.
		Rectangle leftCogBounds = new Rectangle(textPopup.bounds.left - (lCog.width - ResourceManager.getSprite(539).getWidth())+20, 
				textPopup.bounds.getBottom() - ResourceManager.getSprite(539).height - 60, 
				lCog.getWidth(), lCog.getHeight());
		Sprite rCog = ResourceManager.getSprite(563);
		Rectangle rightCogBounds = new Rectangle(textPopup.bounds.getRight() - ResourceManager.getSprite(539).getWidth()-25,
				textPopup.bounds.top - (rCog.height - ResourceManager.getSprite(539).height) + 25,
				rCog.getWidth(), rCog.getHeight());
		SpriteControl leftCog = new SpriteControl(leftCogBounds, lCog);
		SpriteControl rightCog = new SpriteControl(rightCogBounds, rCog);
		parentControl.addChildControl(leftCog);
		parentControl.addChildControl(rightCog);
		
		// Paired with the removal in disposeState, so keys stop reaching this state once it is
		// left.
		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
		
		softBarControl.setLabels(-1, 1099 + GameMap.selLanguage);
		
	}

	@Override
	public void processEvent(EventArgs args) {
		if (args.event == WindowManager.KEY_PRESSED_EVENT) {
			switch (args.keyCode) {
			case WindowManager.KEY_SOFT_RIGHT:
				Menu.goToMenu(AMAMIDlet.hasIGA ? Menu.TYPE_MAIN_MENU_MG : Menu.TYPE_MAIN_MENU);
				break;
			}
		}
	}
	
	public static void showTextScreen(byte screenType){
		type = screenType;
		StateMachine.transitTo(stateHandler, true);
	}
	
	public void disposeState(){
		
		WindowManager.KEY_PRESSED_EVENT.removeProcessor(this);
		
	}
}
