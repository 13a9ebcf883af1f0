package com.ex.app.event;

/**
 * Empty class whose type alone serves as the signal.
 */
public class TeamEvent {
}
