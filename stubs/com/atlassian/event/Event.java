/* Stand-in for Confluence: an event that it publishes to listeners. */
package com.atlassian.event;

public abstract class Event {
}
