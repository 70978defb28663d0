/*
 * Draws a framed popup around a text label that scrolls with the up and down keys. When the label
 * has a scroll range, it also adds up and down arrow controls and a scroll bar with a cursor, plus
 * a timer that turns the arrows back to their idle sprites. Key events reach processEvent through
 * processors registered in the constructor, and dispose removes them. paint draws the corner
 * sprites, fills and lines the frame, and draws the scroll bar whenever the label can scroll.
 */
package usercode.controls;

import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.Timer;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.PaintHandler;
import com.garsazo.lcdui.Sprite;
import com.garsazo.sapi.Control;
import com.garsazo.sapi.Label;
import com.garsazo.sapi.SpriteControl;
import com.garsazo.utils.AString;

public class TextScreenPopup extends Control
{
	private final int SCROLL_OFFSET = 7;
	private final int SCROLL_SPACER = 2;
	private final int LINE_WIDTH = 1;
	private final int ARROW_CHANGE_TIME = 200;
	
	private Sprite upperLeftCorner, upperRightCorner, lowerLeftCorner, lowerRightCorner;
	private Sprite cursor;
	private Sprite upArrow, downArrow;
	private Label textLabel;
	private SpriteControl uArrow, dArrow;
	
	private Timer arrowTimer;
	

	public TextScreenPopup(Rectangle bounds, AString text)
	{
		super(bounds);
		
		lowerLeftCorner = (Sprite)ResourceManager.getResourceItem(539);
		lowerRightCorner = (Sprite)ResourceManager.getResourceItem(540);		
		upperLeftCorner = (Sprite)ResourceManager.getResourceItem(541);
		upperRightCorner = (Sprite)ResourceManager.getResourceItem(542);
		cursor = (Sprite)ResourceManager.getResourceItem(1069);
		
		upArrow = ResourceManager.getSprite(565);
		downArrow = ResourceManager.getSprite(567);
		
		Font font = (Font)ResourceManager.getResourceItem(1074);
		
		// The label is inset by corner sizes. With 4x4 corners and bounds of 100x80, it sits at
		// (6, 8) with a size of 88x60.
		textLabel = new Label(new Rectangle(3 * lowerLeftCorner.width / 2, 2 * lowerLeftCorner.getHeight(),
											this.bounds.width - 3 * lowerLeftCorner.width, this.bounds.height - 5 * lowerLeftCorner.getHeight()),
							  text, font, 17);
		addChildControl(textLabel);
		
		// uArrow, dArrow and arrowTimer are created only in this branch, so they stay null when
		// the text fits.
		if(textLabel.getScrollRange() != 0)
		{
			// With an arrow 9 px wide, arrowOffset is 11 + (9 - 2 - 2) / 2 = 13.
			int arrowOffset = 11 + ((upArrow.width - 2 * LINE_WIDTH - SCROLL_SPACER) / 2);
			
			uArrow = new SpriteControl(new Rectangle(this.bounds.width - upperRightCorner.width - arrowOffset, 2 * upperRightCorner.height,
													 upArrow.getWidth(), upArrow.getHeight()),
									   upArrow);
			
			// The down arrow takes the up arrow's size and sits above the bottom frame band.
			dArrow = new SpriteControl(new Rectangle(this.bounds.width - upperRightCorner.width - arrowOffset,
													 this.bounds.height - 3 * upperRightCorner.height - upArrow.height,
													 upArrow.getWidth(), upArrow.getHeight()),
									   downArrow);
			
			addChildControl(uArrow);
			addChildControl(dArrow);
			
			arrowTimer = new Timer(ARROW_CHANGE_TIME, false);
			arrowTimer.tickEvent.addProcessor(this);
		}

		// The popup listens for key events until dispose removes these processors.
		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
		WindowManager.KEY_REPEATED_EVENT.addProcessor(this);
	}


	public void paint()
	{
		// The corners are drawn one corner size in from the edges, and the bottom ones sit 3
		// corner heights up. The fills and lines below join them up using the same offsets.
		PaintHandler.drawSprite(lowerLeftCorner, lowerLeftCorner.getWidth(), bounds.height - 3 * lowerLeftCorner.getHeight());
		PaintHandler.drawSprite(lowerRightCorner, bounds.width - 2 * lowerRightCorner.getWidth(), bounds.height - 3 * lowerRightCorner.getHeight());
		PaintHandler.drawSprite(upperLeftCorner, upperLeftCorner.getWidth(), upperLeftCorner.getHeight());
		PaintHandler.drawSprite(upperRightCorner, bounds.width - 2 * upperRightCorner.getWidth(), upperRightCorner.getHeight());
		
		PaintHandler.setColor(0xff91a5ff); // approximation to the sprites color
		PaintHandler.fillRect(2 * upperLeftCorner.getWidth(), upperLeftCorner.getHeight(),
				bounds.width - 4 * upperLeftCorner.getWidth(), lowerLeftCorner.getHeight());
		PaintHandler.fillRect(2 * lowerLeftCorner.getWidth(), bounds.height - 3 * lowerLeftCorner.getHeight(),
				bounds.width - 4 * lowerLeftCorner.getWidth(), lowerLeftCorner.getHeight());
		PaintHandler.fillRect(upperLeftCorner.getWidth(), 2 * upperLeftCorner.getHeight(),
				bounds.width - 2 * lowerRightCorner.getWidth(), bounds.height - 5 * lowerLeftCorner.getHeight());
		
		PaintHandler.setColor(0xff001264); // approximation to the sprites color
		PaintHandler.drawLine(2 * upperLeftCorner.getWidth(), upperLeftCorner.getHeight(),
				bounds.width - 2 * upperLeftCorner.getWidth(), upperLeftCorner.getHeight());
		PaintHandler.drawLine(upperLeftCorner.getWidth(), 2 * upperLeftCorner.getHeight(),
				upperLeftCorner.getWidth(), bounds.height - 3 * upperLeftCorner.getHeight());
		PaintHandler.drawLine(2 * lowerLeftCorner.getWidth(), bounds.height - 2 * lowerLeftCorner.getHeight() - 1,
				bounds.width - 2 * lowerLeftCorner.getWidth(), bounds.height - 2 * lowerLeftCorner.getHeight() - 1);
		PaintHandler.drawLine(bounds.width - upperLeftCorner.getWidth() - LINE_WIDTH, 2 * upperLeftCorner.getHeight(),
				bounds.width - lowerLeftCorner.getWidth() - LINE_WIDTH, bounds.height - 3 * lowerLeftCorner.getHeight());
		
		// paint scroll bar
		if(textLabel.getScrollRange() != 0)
		{
			PaintHandler.setColor(0xff001264); // approximation to the sprites color
			// frame
			PaintHandler.drawLine(bounds.width - upperRightCorner.width - SCROLL_OFFSET, 2 * upperRightCorner.height + 2 * upArrow.height,
					bounds.width - lowerRightCorner.width - SCROLL_OFFSET, bounds.height - 3 * upperLeftCorner.height - 2 * upArrow.height);
			PaintHandler.drawLine(bounds.width - upperRightCorner.width - SCROLL_OFFSET - SCROLL_SPACER, 2 * upperRightCorner.height + 2 * upArrow.height,
					bounds.width - lowerRightCorner.width - SCROLL_OFFSET - SCROLL_SPACER, bounds.height - 3 * upperLeftCorner.height - 2 * upArrow.height);
			// cursor
			PaintHandler.drawSprite(cursor, bounds.width - upperRightCorner.width - SCROLL_OFFSET - (cursor.width - SCROLL_SPACER),
					(2 * upperRightCorner.height + 2 * upArrow.height) + (textLabel.getScrollPosition()
					* (bounds.height - 5 * upperLeftCorner.height - 4 * upArrow.height)) / textLabel.getScrollRange());
		}
	}


	public void updateChildsBounds(int top, int height)
	{
		bounds.top = top;
		bounds.height = height;
		// Unlike the constructor, this puts the label at (1, 1), almost the full size, leaving
		// half a corner height at the bottom.
		textLabel.updateBounds(new Rectangle(1, 1, bounds.width - 2, bounds.height - (lowerLeftCorner.getHeight() / 2)));
		textLabel.setText(textLabel.getText());
		invalidate();
	}
	
	
	public void processEvent(EventArgs args)
	{
		// Both presses and repeats scroll one step and highlight the matching arrow.
		if(args.event == WindowManager.KEY_PRESSED_EVENT || args.event == WindowManager.KEY_REPEATED_EVENT)
		{
			System.out.println("key event");
			switch(args.keyCode)
			{
				case WindowManager.KEY_UP:
					textLabel.scrollUp();
					updateArrows(WindowManager.KEY_UP, true);
					break;
				case WindowManager.KEY_DOWN:
					textLabel.scrollDown();
					updateArrows(WindowManager.KEY_DOWN, true);
					break;
			}
		}
		else if(args.event == arrowTimer.tickEvent)
			updateArrows(0, false);
	}


	private void updateArrows(int key, boolean pressed)
	{
		// The arrows exist only when the text can scroll, so nothing happens otherwise.
		if(textLabel.getScrollRange() == 0)
			return; 		// Can't scroll
		
		if(pressed)
		{
			// Each press starts the timer again; its tick comes back here with pressed false and
			// resets both arrows.
			arrowTimer.start();

			if(key == WindowManager.KEY_UP)
				uArrow.sprite = ResourceManager.getSprite(564);
			else if(key == WindowManager.KEY_DOWN)
				dArrow.sprite = ResourceManager.getSprite(566);
		}
		else
		{
			uArrow.sprite = ResourceManager.getSprite(565);
			dArrow.sprite = ResourceManager.getSprite(567);
		}
		
		invalidate();
	}
	
	
	public void dispose()
	{
		super.dispose();
		// arrowTimer is null when the text never needed scrolling.
		if(arrowTimer != null) arrowTimer.kill();
			
		WindowManager.KEY_PRESSED_EVENT.removeProcessor(this);
		WindowManager.KEY_REPEATED_EVENT.removeProcessor(this);
	}
}
