/*
 * Shows a logo splash: the parent control is stretched to the full screen height, the soft bar is
 * hidden, a white backdrop is added and the logo sprite is centered over it. A 3000 ms timer then
 * moves on to the language screen. Key presses are subscribed but match no branch in processEvent,
 * so they cannot skip the wait.
 */
package usercode.states;

import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.Timer;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.Sprite;
import com.garsazo.sapi.SpriteControl;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.Utils;

public class LoadingScreen extends State
{
	public LoadingScreen() { }
	
	static public int stateHandler										= StateMachine.registerState(getStateCreator());
	
	static public IStateBuilder getStateCreator()
	{
		return new IStateBuilder() { public State getState() { return new LoadingScreen(); } };
	}//end getStateCreator()

	protected void setResourceHandler() { resourceHandler							= 1897; }
	
	private int TIMEOUT_LOADING														= 3000;
	private Timer timeoutTimer;
	private SpriteControl logoControl;

	public void entryState()
	{
		inputMode = 23;

		// With the soft bar hidden, the parent takes the whole screen height so the backdrop and
		// logo are placed against the full screen.
		parentControl.bounds.height													= Utils.SCREEN_HEIGHT;
		
		softBarControl.setVisible(false);
		
		SpriteControl back															= new SpriteControl(Utils.screenBounds, 0xffffff);
		
		parentControl.addChildControl(back);
		back.alignToParent(60, true);
		
		Sprite logo																	= (Sprite) ResourceManager.getResourceItem(478);

		logoControl																	= new SpriteControl(new Rectangle(0,0, logo.width, logo.height), logo);
		parentControl.addChildControl(logoControl);
		logoControl.alignToParent(3, true);
		
		timeoutTimer																= new Timer(TIMEOUT_LOADING, false);
		timeoutTimer.tickEvent.addProcessor(this);
		
		timeoutTimer.start();

		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);

	}//end entryState()
	
	public void processEvent(EventArgs args)
	{
		if(args.event == timeoutTimer.tickEvent) StateMachine.transitTo(LanguageScreen.stateHandler, true);
	}

	public void disposeState()
	{
		// Kills the timer and drops the key subscription made in entryState.
		timeoutTimer.kill();
		timeoutTimer = null;

		WindowManager.KEY_PRESSED_EVENT.removeProcessor(this);
	}//end disposeState()

}
