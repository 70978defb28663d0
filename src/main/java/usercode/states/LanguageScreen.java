/*
 * Shows the language choice screen: a background animation centered on the screen with a
 * LanguageControl listing the text ids of TXT[type]. Picking the option whose id matches the
 * current language moves on to the sounds screen. The fire or left soft key reaches the same state
 * through returnStateHandler.
 */
package usercode.states;

import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.RawAnimation;
import com.garsazo.sapi.Animation;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.Utils;

import usercode.controls.LanguageControl;

public class LanguageScreen extends State
{
	public LanguageScreen() {}

	static public int stateHandler							= StateMachine.registerState(getStateCreator());
	
	static public IStateBuilder getStateCreator()
	{
		return new IStateBuilder() { public State getState() { return new LanguageScreen(); } };
	}//end getStateCreator()
	
	protected void setResourceHandler() { resourceHandler = 1900; }
	
	
	public static final byte TYPE_MAIN_MENU						= 0;
	public static final byte TYPE_MAIN_MENU_MG					= 1;
	public static final byte TYPE_FEATURES_MENU					= 2;
	public static final byte TYPE_OPTIONS_MENU					= 3;
	
	private final int MENU_BACK_IDX								= 3;
	
	public static byte type;
	
	/**
	 * Reading SoundsScreen.stateHandler here initializes the SoundsScreen class if it has not been
	 * initialized yet, so its handle is set by the time this field is.
	 */
	private static int returnStateHandler						= SoundsScreen.stateHandler;
	
	/**
	 * Has a single row, so type must be 0 (TYPE_MAIN_MENU) for entryState and processEvent to
	 * index it; any other TYPE value would go past the array.
	 */
	private final int[][] TXT									= 
	{
		{
			1085, 1086
		},
		
	
	};

	LanguageControl lang;
	
	public void entryState()
	{
		inputMode													= 23;
		
		RawAnimation bkgAniData										= ((RawAnimation) ResourceManager.getResourceItem(1836));
		Rectangle bkgRect											= bkgAniData.getControl(0,0).getBounds();
		
		// Shifting by half the size difference centers the background on the screen. Minus binds
		// tighter than the shift, so a 260 wide image on a 240 wide screen gives xOffset 10 and
		// moves the image 10 left.
		int xOffset													= bkgRect.width - Utils.SCREEN_WIDTH >> 1;
		int yOffset													= bkgRect.height - Utils.SCREEN_HEIGHT >> 1;
		
		bkgRect.move(-xOffset, -yOffset);

		Animation bkgAni											= new Animation(bkgAniData, bkgRect);
		parentControl.addChildControl(bkgAni);
		bkgAni.alignToParent(3, true);
		
		lang														= new LanguageControl(bkgAniData.getControl(0, MENU_BACK_IDX).getBounds(), TXT[type]);
		
		parentControl.addChildControl(lang);
		lang.alignToParent(3, true);
		
		lang.optionSelected.addProcessor(this);
		
		softBarControl.setFont(1076);
		softBarControl.setBackgroundColor(-1);

		setSoftButtons(1115 + GameMap.selLanguage, -1);
		
		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
		
		
		
	}//end entryState()
	
	public void processEvent(EventArgs args)
	{
		if(args.event == WindowManager.KEY_PRESSED_EVENT)
		{
			switch(args.keyCode)
			{
				case WindowManager.KEY_FIRE:
				case WindowManager.KEY_SOFT_LEFT:

					StateMachine.transitTo(returnStateHandler, true);

				break;
			}//end switch(args.keyCode)
			
		}
		else if(args.event == lang.optionSelected)
		{
			int selection = lang.getSelected();
			
			// Only the option whose text id equals 1085 plus the language index leads on; e.g.
			// with selLanguage 1 that is 1086, the second entry of the row.
			if(TXT[type][selection] == 1085 + GameMap.selLanguage)
			{
				StateMachine.transitTo(SoundsScreen.stateHandler, true);
			}
			
		}//end else if(args.event == lang.optionSelected)
		
	}//end processEvent(EventArgs args)
	
	public void disposeState()
	{
		WindowManager.KEY_PRESSED_EVENT.removeProcessor(this);
		WindowManager.KEY_RELEASED_EVENT.removeProcessor(this);

	}//end disposeState()
}
