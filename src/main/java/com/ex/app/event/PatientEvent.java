package com.ex.app.event;

/**患者信息更新通知类*/
public class PatientEvent {
}
