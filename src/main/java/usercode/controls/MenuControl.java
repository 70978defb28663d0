/*
 * Shows string resources as a vertically centred window of rows, shifting the window so the
 * selected row stays in view. Up and down change selected with wrap-around, and fire or the left
 * soft key call pick. pick is the hook LanguageControl overrides to record the choice before
 * optionSelected is raised. dispose removes the key processor that the constructor added.
 */
package usercode.controls;

import com.garsazo.engine.Event;
import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.PaintHandler;
import com.garsazo.sapi.Control;

/**
 * A list of texts within its bounds: up and down move the focus, fire or the left soft key raise
 * optionSelected.
 */
public class MenuControl extends Control
{
	public Event optionSelected = new Event();
	protected int[] textIds;
	protected int selected;
	private int first;
	private Font font;
	private int itemHeight;

	public MenuControl(Rectangle bounds, int[] textIds)
	{
		super(bounds);
		this.textIds = textIds;
		font = (Font) ResourceManager.getResourceItem(1076);
		// Each row is the font height plus 4 pixels; drawing the text 2 pixels down centres it in
		// the row.
		itemHeight = font.getHeight() + 4;
		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
	}

	public int getSelected()
	{
		return selected;
	}

	protected void pick()
	{
		optionSelected.raise();
	}

	public void processEvent(EventArgs args)
	{
		// Only key presses are handled; any other event reaching this processor is ignored.
		if (args.event != WindowManager.KEY_PRESSED_EVENT)
		{
			return;
		}
		switch (args.keyCode)
		{
			case WindowManager.KEY_UP:
				// Up from the first item wraps to the last; for example, 0 with 5 items becomes 4.
				selected = (selected + textIds.length - 1) % textIds.length;
				invalidate();
				break;
			case WindowManager.KEY_DOWN:
				selected = (selected + 1) % textIds.length;
				invalidate();
				break;
			case WindowManager.KEY_FIRE:
			case WindowManager.KEY_SOFT_LEFT:
				pick();
				break;
		}
	}

	public void paint()
	{
		// At least one row is shown, and no more than the item count or the rows that fit; for
		// example, 100 pixels with 20-pixel rows and 8 items gives 5.
		int visible = Math.max(1, Math.min(textIds.length, bounds.height / itemHeight));
		// first moves only as far as needed: up to selected when selected is above the window, or
		// until selected is the last visible row when it is below (selected 6 with 5 visible gives
		// first 2).
		if (selected < first)
		{
			first = selected;
		}
		else if (selected >= first + visible)
		{
			first = selected - visible + 1;
		}
		// The block of visible rows is centred vertically in the bounds.
		int y = (bounds.height - visible * itemHeight) / 2;
		for (int i = first; i < first + visible; i++)
		{
			if (i == selected)
			{
				PaintHandler.setColor(0xffffc020);
				PaintHandler.fillRect(4, y, bounds.width - 8, itemHeight);
			}
			String s = ResourceManager.getString(textIds[i]).getNativeString();
			PaintHandler.drawText(s, (bounds.width - font.getStringWidth(s)) / 2, y + 2, font);
			y += itemHeight;
		}
	}

	public void dispose()
	{
		super.dispose();
		// This removes the processor the constructor added, so a disposed menu no longer receives
		// key presses.
		WindowManager.KEY_PRESSED_EVENT.removeProcessor(this);
	}
}
