package com.ex.app.event;

import com.ez08.tools.MapItem;

/**
 * Event that carries a single MapItem in a public field.
 */
public class TempDoctorChangeEvent {
    public MapItem mapItem;
}
