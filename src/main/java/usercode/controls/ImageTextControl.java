/*
 * Builds a column of rows, each a SpriteControl with a wrapped Label beside it, spaced GAP apart.
 * It records as range how far the content runs past the control's height. Scrolling moves every
 * child by the same amount and keeps offset within 0..range.
 */
package usercode.controls;

import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.lcdui.Font;
import com.garsazo.lcdui.Sprite;
import com.garsazo.sapi.Control;
import com.garsazo.sapi.Label;
import com.garsazo.sapi.SpriteControl;
import com.garsazo.utils.AString;

/**
 * Rows of a sprite and a text beside it, scrolled a text line at a time when taller than the
 * control.
 */
public class ImageTextControl extends Control
{
	private final int GAP = 4;
	private int step;
	private int offset;
	private int range;

	public ImageTextControl(Rectangle bounds, int[] spriteIds, AString[] texts)
	{
		super(bounds);
		Font font = (Font) ResourceManager.getResourceItem(1074);
		step = font.getHeight();
		int top = 0;
		for (int i = 0; i < texts.length; i++)
		{
			Sprite s = ResourceManager.getSprite(spriteIds[i]);
			// The label starts 10000 high so the text can wrap freely; its height is then cut to
			// its line count times the font height.
			Label l = new Label(new Rectangle(s.width + GAP, top, this.bounds.width - s.width - GAP, 10000), texts[i], font, 0);
			l.bounds.height = l.getLinesCount() * step;
			addChildControl(new SpriteControl(new Rectangle(0, top, s.width, s.height), s));
			addChildControl(l);
			// Each row is as tall as the taller of its sprite and its text.
			top += Math.max(s.height, l.bounds.height) + GAP;
		}
		// The last row's trailing GAP is left out; for example, rows ending at top 130 in an
		// 80-high control give a range of 46.
		range = Math.max(0, top - GAP - this.bounds.height);
	}

	public boolean isScrollable()
	{
		return range > 0;
	}

	public void scrollUp()
	{
		scrollTo(Math.max(0, offset - step));
	}

	public void scrollDown()
	{
		scrollTo(Math.min(range, offset + step));
	}

	private void scrollTo(int newOffset)
	{
		for (int i = 0; i < childrenCount; i++)
		{
			// Children move by the change in offset; for example, going from 0 to 12 moves them
			// all 12 pixels up.
			children[i].bounds.top += offset - newOffset;
		}
		offset = newOffset;
		invalidate();
	}
}
