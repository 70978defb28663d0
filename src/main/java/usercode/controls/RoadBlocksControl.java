package usercode.controls;

import com.garsazo.engine.Controller;
import com.garsazo.engine.Event;
import com.garsazo.engine.EventArgs;
import com.garsazo.engine.IUpdateListener;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.PaintHandler;
import com.garsazo.lcdui.RawAnimation;
import com.garsazo.lcdui.Sprite;
import com.garsazo.sapi.AnimationControl;
import com.garsazo.sapi.Control;

import usercode.General;

/**
 * The RoadBlocks board. Frame 0 of the layout places one block a cell; its sprite tells the kind
 * (see SPRITES), no sprite the free cell. Arrows slide the road block next to the free cell into
 * it; fire rolls the ball from the start along the joined road. The cells are kept in
 * General.rbLevelInfo, one byte a cell (the kind, -1 free).
 */
public class RoadBlocksControl extends Control implements IUpdateListener
{
	/** Directions 0 up, 1 right, 2 down, 3 left; a side's bit is 1 << direction. */
	private static final int[] DX = {0, 1, 0, -1};
	private static final int[] DY = {-1, 0, 1, 0};
	/** Direction of the keys -1 up, -2 down, -3 left, -4 right. */
	private static final int[] KEY_DIRS = {0, 2, 3, 1};
	/** Kinds 0..3 the start leaving by that direction, 4..7 the goal open on side kind-4, 8..13 road pieces, 14 a fixed block. */
	private static final int[] SPRITES = {701, 700, 702, 703, 750, 751, 752, 753, 704, 705, 706, 707, 708, 709, 711};
	private static final int[] ROADS = {10, 5, 3, 6, 12, 9};
	private static final int GOAL = 4;
	private static final int ROAD = 8;
	private static final int FIXED = 14;
	private static final int FREE = -1;
	private static final int ROAD_WIDTH = 8;
	private static final int ROAD_COLOR = 0xff505050;
	/** Pixels a second. */
	private static final int SPEED = 128;

	public Event winEvent = new Event();
	public Event loseEvent = new Event();

	private int cols;
	private int rows;
	private int cellW;
	private int cellH;
	private int gridLeft;
	private int gridTop;
	private byte[] cells;
	private int free;
	private Sprite ball;
	private int ballX;
	private int ballY;
	/** The ball's way: cell centres, then where it stops; x, y pairs. */
	private int[] path;
	private int pathLength;
	private int segment;
	private int moved;
	private boolean rolling;
	private boolean won;

	public RoadBlocksControl(Rectangle bounds, int layoutId, boolean fromResume)
	{
		super(bounds);
		RawAnimation raw = (RawAnimation) ResourceManager.getResourceItem(layoutId);
		int count = raw.getControlsCount(0);
		Rectangle r = raw.getControl(0, 0).bounds;
		cellW = r.width;
		cellH = r.height;
		gridLeft = r.left;
		gridTop = r.top;
		int right = 0;
		int bottom = 0;
		for (int i = 0; i < count; i++)
		{
			r = raw.getControl(0, i).bounds;
			gridLeft = Math.min(gridLeft, r.left);
			gridTop = Math.min(gridTop, r.top);
			right = Math.max(right, r.left + r.width);
			bottom = Math.max(bottom, r.top + r.height);
		}
		cols = (right - gridLeft) / cellW;
		rows = (bottom - gridTop) / cellH;
		if (fromResume && General.rbLevelInfo.length == cols * rows)
		{
			cells = General.rbLevelInfo;
		}
		else
		{
			cells = new byte[cols * rows];
			for (int i = 0; i < cells.length; i++)
			{
				cells[i] = FIXED;
			}
			for (int i = 0; i < count; i++)
			{
				AnimationControl c = raw.getControl(0, i);
				int kind = FREE;
				for (int k = 0; k < SPRITES.length && c.sprite != null; k++)
				{
					if (c.sprite == ResourceManager.getSprite(SPRITES[k]))
					{
						kind = k;
					}
				}
				cells[(c.bounds.top - gridTop) / cellH * cols + (c.bounds.left - gridLeft) / cellW] = (byte) kind;
			}
			General.rbLevelInfo = cells;
		}
		path = new int[2 * cells.length + 4];
		for (int i = 0; i < cells.length; i++)
		{
			if (cells[i] == FREE)
			{
				free = i;
			}
			if (cells[i] >= 0 && cells[i] < GOAL)
			{
				ballX = centreX(i);
				ballY = centreY(i);
			}
		}
		ball = ResourceManager.getSprite(713);
		WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
	}

	public void processEvent(EventArgs args)
	{
		if (pathLength > 0 || args.event != WindowManager.KEY_PRESSED_EVENT)
		{
			return;
		}
		if (args.keyCode == WindowManager.KEY_FIRE)
		{
			roll();
		}
		else if (args.keyCode <= WindowManager.KEY_UP && args.keyCode >= WindowManager.KEY_RIGHT)
		{
			slide(KEY_DIRS[-1 - args.keyCode]);
		}
	}

	/**
	 * Moves the road block that stands against direction d from the free cell into it.
	 */
	private void slide(int d)
	{
		int x = free % cols - DX[d];
		int y = free / cols - DY[d];
		if (x < 0 || y < 0 || x >= cols || y >= rows || cells[y * cols + x] < ROAD || cells[y * cols + x] == FIXED)
		{
			return;
		}
		cells[free] = cells[y * cols + x];
		free = y * cols + x;
		cells[free] = FREE;
		invalidate();
	}

	/**
	 * Lays the ball's way from the start (cells stay as they are) and sets it rolling.
	 */
	private void roll()
	{
		int c = 0;
		while (cells[c] < 0 || cells[c] >= GOAL)
		{
			c++;
		}
		int d = cells[c];
		addPoint(centreX(c), centreY(c));
		while (true)
		{
			int x = c % cols + DX[d];
			int y = c / cols + DY[d];
			int side = (d + 2) & 3;
			int kind = x < 0 || y < 0 || x >= cols || y >= rows ? FREE : cells[y * cols + x];
			if ((sides(kind) & (1 << side)) == 0 || kind < GOAL)
			{
				addPoint(centreX(c) + DX[d] * cellW / 2, centreY(c) + DY[d] * cellH / 2);
				break;
			}
			c = y * cols + x;
			addPoint(centreX(c), centreY(c));
			if (kind < ROAD)
			{
				won = true;
				break;
			}
			int out = sides(kind) & ~(1 << side);
			for (d = 0; (out & (1 << d)) == 0; d++)
			{
			}
		}
		rolling = true;
		Controller.addUpdateListener(this);
	}

	private void addPoint(int x, int y)
	{
		path[pathLength++] = x;
		path[pathLength++] = y;
	}

	public void update(int timeElapsed)
	{
		if (!rolling)
		{
			return;
		}
		moved += timeElapsed * SPEED;
		int len = (Math.abs(path[segment + 2] - path[segment]) + Math.abs(path[segment + 3] - path[segment + 1])) * 1000;
		while (moved >= len)
		{
			moved -= len;
			segment += 2;
			if (segment + 2 >= pathLength)
			{
				rolling = false;
				Controller.removeUpdateListener(this);
				ballX = path[segment];
				ballY = path[segment + 1];
				invalidate();
				(won ? winEvent : loseEvent).raise();
				return;
			}
			len = (Math.abs(path[segment + 2] - path[segment]) + Math.abs(path[segment + 3] - path[segment + 1])) * 1000;
		}
		ballX = path[segment] + (int) ((long) (path[segment + 2] - path[segment]) * moved / len);
		ballY = path[segment + 1] + (int) ((long) (path[segment + 3] - path[segment + 1]) * moved / len);
		invalidate();
	}

	/**
	 * The sides a kind of block joins.
	 */
	private static int sides(int kind)
	{
		return kind < 0 || kind == FIXED ? 0 : kind < GOAL ? 1 << kind : kind < ROAD ? 1 << (kind - GOAL) : ROADS[kind - ROAD];
	}

	private int centreX(int cell)
	{
		return gridLeft + cell % cols * cellW + cellW / 2;
	}

	private int centreY(int cell)
	{
		return gridTop + cell / cols * cellH + cellH / 2;
	}

	public void paint()
	{
		for (int i = 0; i < cells.length; i++)
		{
			if (cells[i] == FREE)
			{
				continue;
			}
			int x = gridLeft + i % cols * cellW;
			int y = gridTop + i / cols * cellH;
			PaintHandler.drawSprite(ResourceManager.getSprite(SPRITES[cells[i]]), x + 1, y + 1);
			PaintHandler.setColor(ROAD_COLOR);
			for (int d = 0; d < 4; d++)
			{
				if ((sides(cells[i]) & (1 << d)) != 0)
				{
					PaintHandler.fillRect(d == 3 ? x : centreX(i) - ROAD_WIDTH / 2, d == 0 ? y : centreY(i) - ROAD_WIDTH / 2,
							d % 2 == 1 ? (cellW + ROAD_WIDTH) / 2 : ROAD_WIDTH, d % 2 == 0 ? (cellH + ROAD_WIDTH) / 2 : ROAD_WIDTH);
				}
			}
		}
		PaintHandler.drawSprite(ball, ballX - ball.width / 2, ballY - ball.height / 2);
	}
}
