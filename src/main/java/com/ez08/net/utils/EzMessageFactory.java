/*
 * Supplies client request serial numbers from one process-wide atomic counter, and turns received
 * bytes into EzMessage, converting parse errors into a null result.
 */
package com.ez08.net.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 推送消息工厂：请求流水号与消息解码
 */
public class EzMessageFactory {

    /**
     * Starts at 0, so the first call returns 1.
     */
    private static final AtomicInteger sSn = new AtomicInteger(0);

    /**
     * 客户端请求流水号：从 1 开始递增，到 Integer.MAX_VALUE 后回到 1，不会为 0 或负数
     */
    public static int getSnClient() {
        while (true) {
            int current = sSn.get();
            int next = current >= Integer.MAX_VALUE ? 1 : current + 1;
            // A failed compareAndSet means another thread moved the counter, so the loop rereads
            // and retries; at Integer.MAX_VALUE the next value is 1.
            if (sSn.compareAndSet(current, next)) {
                return next;
            }
        }
    }

    /**
     * 把 serializeToPB 的字节解码为 EzMessage；数据为 null 或格式错误时返回 null
     */
    public static EzMessage CreateMessageObject(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return EzMessage.parseFromPB(data);
        } catch (IllegalArgumentException e) {
            // Logged with debug forced on.
            EzLog.e(true, "EzMessageFactory", "bad EzMessage: " + e.getMessage());
            return null;
        }
    }
}
