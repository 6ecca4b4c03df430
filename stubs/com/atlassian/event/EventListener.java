/* Stand-in for Confluence: a listener that it hands the events of the classes it names. */
package com.atlassian.event;

public interface EventListener {

	void handleEvent(Event event);

	@SuppressWarnings("rawtypes")
	Class[] getHandledEventClasses();
}
