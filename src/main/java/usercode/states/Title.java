/*
 * Builds a title from three sprites, iq, booster and logic, with iq aligned inside the control as
 * soon as it is added. updateChildsBounds must be called with the available width to finish the
 * layout: it places booster either beside or below iq and resizes the control's height to fit.
 */
package usercode.states;

import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.lcdui.Sprite;
import com.garsazo.sapi.Control;
import com.garsazo.sapi.SpriteControl;

class Title extends Control{
	public SpriteControl iqControl;
	public SpriteControl boosterControl;
	public SpriteControl logicControl;
	
	public Title(Rectangle bounds){
		super(bounds);
		
		Sprite titleSprite = (Sprite)ResourceManager.getResourceItem(1057);
		iqControl = new SpriteControl(new Rectangle(0, 0, titleSprite.getWidth(), titleSprite.getHeight()), titleSprite);
		addChildControl(iqControl);
		iqControl.alignToParent(20, true);
		
		titleSprite = (Sprite)ResourceManager.getResourceItem(1056);
		boosterControl = new SpriteControl(new Rectangle(0, 0, titleSprite.getWidth(), titleSprite.getHeight()), titleSprite);
		addChildControl(boosterControl);
		titleSprite = (Sprite)ResourceManager.getResourceItem(1058);
		logicControl = new SpriteControl(new Rectangle(0, 0, titleSprite.getWidth(), titleSprite.getHeight()), titleSprite);
		addChildControl(logicControl);
	}
	
	public void updateChildsBounds(int width){
		bounds.width = width;
		//Stack the booster sprite below the iq sprite when both don't fit on one line
		if(iqControl.bounds.width + boosterControl.bounds.width > bounds.width){
			// Stacked case: the height holds all three sprites; e.g. width 176 with iq 120 and
			// booster 90 (210 > 176) puts booster at iq's bottom.
			bounds.height = iqControl.bounds.height + boosterControl.bounds.height + logicControl.bounds.height;
			boosterControl.bounds.moveTo(0, iqControl.bounds.getBottom());
			logicControl.alignToParent(40, true);
		}else{
			// Here iq and booster share one row, so only iq's height is added to logic's.
			bounds.height = iqControl.bounds.height + logicControl.bounds.height;
			boosterControl.alignToParent(24, false);
			logicControl.alignToParent(40, true);
		}
	}
}
