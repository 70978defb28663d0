/*
 * Asks the player to confirm a progress reset. goToResetScreen records which state to return to
 * and switches here. entryState builds a background sprite, a localized prompt and two soft
 * buttons, and listens for key presses. Fire or the left soft key calls General.reset(true) and
 * then returns; the right soft key returns without resetting.
 */
package usercode.states;

import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.Sprite;
import com.garsazo.sapi.Label;
import com.garsazo.sapi.SpriteControl;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.AString;
import com.garsazo.utils.Utils;

import usercode.General;

public class ResetScreen extends State
{
	
    
	/**
	 * Static because the builder creates a new ResetScreen on each getState call, so an instance
	 * field would not keep the target. It holds Splash.stateHandler until goToResetScreen
	 * overwrites it, and after that it keeps the last value written.
	 */
	private static int			returnStateHandler	= Splash.stateHandler;
	Label						confirmationLabel;
	Sprite 						back;  

	protected void setResourceHandler()
	{
		resourceHandler = 1902;
	}
	
	/**
	 * Registration runs during static initialization, so the handler is valid as soon as the class
	 * is loaded.
	 */
	public static int stateHandler = StateMachine.registerState(getStateCreator());
	public static IStateBuilder getStateCreator()
	{
		return new IStateBuilder()
		{
			public State getState()
			{
				return new ResetScreen();
			}
		};
	}
	
	public void entryState()
	{
		inputMode = 23;
		
		SpriteControl back = new SpriteControl(Utils.screenBounds, ResourceManager.getSprite(568));
		parentControl.addChildControl(back);
		back.alignToParent(60, true);
		
		Font font = (Font) ResourceManager.getResourceItem(1074); 
		// Localized ids are a base id plus GameMap.selLanguage, so 1093 with language 2 reads
		// string 1095.
		AString confirmationStr = new AString( ResourceManager.getString(1093 + GameMap.selLanguage));
		
		// The label is sized to the text's rendered width and the font height, so the alignment in
		// the next step places the text itself rather than a wider box.
		confirmationLabel = new Label(new Rectangle(0,0, font.getStringWidth(confirmationStr), font.getHeight()), confirmationStr, font, 18);
		parentControl.addChildControl(confirmationLabel);
		confirmationLabel.alignToParent(3, true);
		
		softBarControl.setFont(1076);
		softBarControl.setBackgroundColor (0xffffffff);
		setSoftButtons( 1115 + GameMap.selLanguage, 1105 + GameMap.selLanguage);

		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
		
	}
	
	public void processEvent(EventArgs args)
	{
		if(args.event == WindowManager.KEY_PRESSED_EVENT)
		{
			switch(args.keyCode)
            {
				case WindowManager.KEY_FIRE:
				case WindowManager.KEY_SOFT_LEFT:
				{
					// The reset runs before the transition, so the returning state is entered
					// after the data has been reset.
					General.reset(true);
					StateMachine.transitTo(returnStateHandler, true);
					break;
				}
				case WindowManager.KEY_SOFT_RIGHT:
				{
					StateMachine.transitTo(returnStateHandler, true);
					break;
				}
				default:
					break;
           }
		}
	}
	
	/**
	 * Sets the static return target first, because the confirmation handlers in the new instance
	 * read it when a key is pressed.
	 */
	public static void goToResetScreen(int returnState)
	{
		returnStateHandler = returnState;
		StateMachine.transitTo(stateHandler, true);
	}
}
