package com.garsazo.engine;

/**
 * Payload of one raise. Only the field group for the event's type is meaningful, and getClone
 * copies only that group.
 */
public class EventArgs
{
	/**
	 * State handler associated to State events.
	 */
	public int stateHandler;
	/**
	 * Force exit flag associated to State events.
	 */
	public boolean forceExit;
	/**
	 * Force entry flag associated to State events.
	 */
	public boolean forceEntry;
	/**
	 * Old rectangle associated to Rectangle changed events.
	 */
	public Rectangle oldRect;
	/**
	 * New rectangle associated to Rectangle changed events.
	 */
	public Rectangle newRect;
	/**
	 * Timer associated to Timer events.
	 */
	public Timer timer;
	/**
	 * Key code associated to Key events.
	 */
	public int keyCode;
	/**
	 * Information associated to User events.
	 */
	public Object info;
	public Event event;
	/**
	 * A processor sets this to stop the remaining processors. It is reset after each execute.
	 */
	public boolean handled = false;
	/**
	 * State handler of the parent (master) component
	 * that raised the event.
	 */
	public int parentDomain = -1;
	
	public EventArgs(Event event){
		this.event = event;
	}
	
	public int getEventType(){
		return event.type;
	}
	
	public void execute()
	{
        if (event.procsCount == 0)
        {
            return;
        }
		for (int i = 0; i < event.procsCount; i++)
        {
            // Processors run in registration order. Those registered for another state are skipped
            // when the event is restricted.
            if (event.restrictedToCurrentState && event.procsStateHandlers[i] != this.parentDomain)
            {
                //discard event out of the raise context
                continue;
            }
			event.procs[i].processEvent(this);
			if (handled)
            {
				break;
			}
		}
		handled = false;
	}
	
	/**
	 * handled is not copied, so a clone always starts false.
	 */
	public EventArgs getClone()
    {
		EventArgs clone = new EventArgs(event);
		clone.parentDomain = this.parentDomain;
		switch(event.type)
        {
		case Event.TYPE_USER_EVENT:
			clone.info = this.info;
			break;
		case Event.TYPE_TIMER_EVENT:
			clone.timer = this.timer;
			break;
		case Event.TYPE_CHANGE_STATE_EVENT:
			clone.stateHandler = this.stateHandler;
			clone.forceEntry = this.forceEntry;
			clone.forceExit = this.forceExit;
			break;
		case Event.TYPE_RECT_CHANGED_EVENT:
			clone.oldRect = this.oldRect;
			clone.newRect = this.newRect;
			break;
		case Event.TYPE_KEY_PRESSED_EVENT: case Event.TYPE_KEY_REPEATED_EVENT: case Event.TYPE_KEY_RELEASED_EVENT:
			clone.keyCode = this.keyCode;
			break;
		default:
			break;
		}
		return clone;
	}
	
	/**
	 * Releases all references.
	 */
	public void dispose(){
		timer = null;
		event = null;
		info = null;
		oldRect = null;
		newRect = null;
	}
	
	
}
