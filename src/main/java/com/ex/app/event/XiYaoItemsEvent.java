/*
 * Mutable holder of name, volume, usage, use_cycle, use_time and type strings.
 */
package com.ex.app.event;

public class XiYaoItemsEvent {

    public String name;
    public String volume;
    public String usage;
    public String use_cycle;
    public String use_time;
    public String type;

    /**
     * Resets every field to the empty string rather than to null.
     */
    public void clear(){
        this.name="";
        this.volume="";
        this.usage="";
        this.use_cycle="";
        this.use_time="";
        this.type="";
    }
}
