package com.ex.app.event;

/**
 * Event payload carrying a name, a volume and a changed flag.
 */
public class ChengFangChangedEvent {
    public boolean isChanged;
    public String name;
    public String volume;
}
