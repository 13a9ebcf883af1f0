package com.ex.app.event;

/**
 * Empty signal type; TeamGroupSettingActivity reloads its group list whenever it receives one.
 */
public class TeamGroupEvent {
}
