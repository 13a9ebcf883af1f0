package com.ex.app.event;

/**患者列表更新通知类*/
public class PatientListEvent {
}
