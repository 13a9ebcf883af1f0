package com.ex.app.event;

/**临时医生列表更新通知类*/
public class TempDoctorListEvent {
}
