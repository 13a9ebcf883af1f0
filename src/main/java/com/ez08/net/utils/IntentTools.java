/*
 * Converts a decoded EzMessage into an Intent whose extras mirror its key-values. messageToBundle
 * recurses into nested messages, so a whole message tree becomes nested Bundles.
 */
package com.ez08.net.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * EzMessage 与 Intent 的转换
 */
public class IntentTools {

    /**
     * 键 "action" 的字符串值作为 Intent 的 action；每个键值放成同名 extra：
     * 字符串、long、boolean、double、byte[]、String[] 原样放入，嵌套消息转成 Bundle，消息数组转成 Bundle[]。
     * message 为 null 时返回 null。
     */
    public static Intent messageToIntent(EzMessage message) {
        if (message == null) {
            return null;
        }
        Intent intent = new Intent();
        // getKVData never returns null, so a missing key gives a null string and no action is set.
        // A non-string action, such as long 5, is used as "5".
        String action = message.getKVData("action").getString();
        if (action != null) {
            intent.setAction(action);
        }
        // The "action" entry is also copied as an extra, like every other key.
        intent.putExtras(messageToBundle(message));
        return intent;
    }

    /**
     * Returns an empty Bundle for null. Keys are added in the message's insertion order, and each
     * nested message is converted recursively.
     */
    public static Bundle messageToBundle(EzMessage message) {
        Bundle bundle = new Bundle();
        if (message == null) {
            return bundle;
        }
        for (EzMessage.EzKVData kv : message.getKVDatas()) {
            String key = kv.getKey();
            Object value = kv.getValue();
            switch (kv.getType()) {
                case EzMessage.TYPE_STRING:
                    bundle.putString(key, (String) value);
                    break;
                case EzMessage.TYPE_LONG:
                    // The unboxing casts rely on the type matching the stored class, which
                    // decodeKV sets together.
                    bundle.putLong(key, (Long) value);
                    break;
                case EzMessage.TYPE_BOOLEAN:
                    bundle.putBoolean(key, (Boolean) value);
                    break;
                case EzMessage.TYPE_DOUBLE:
                    bundle.putDouble(key, (Double) value);
                    break;
                case EzMessage.TYPE_BYTES:
                    bundle.putByteArray(key, (byte[]) value);
                    break;
                case EzMessage.TYPE_MESSAGE:
                    bundle.putBundle(key, messageToBundle((EzMessage) value));
                    break;
                case EzMessage.TYPE_MESSAGE_ARRAY:
                    EzMessage[] messages = (EzMessage[]) value;
                    // Built as Bundle[] but stored as a Parcelable array, so receivers read it
                    // back with getParcelableArray and cast each element.
                    Parcelable[] bundles = new Bundle[messages.length];
                    for (int i = 0; i < messages.length; i++) {
                        bundles[i] = messageToBundle(messages[i]);
                    }
                    bundle.putParcelableArray(key, bundles);
                    break;
                case EzMessage.TYPE_STRING_ARRAY:
                    bundle.putStringArray(key, (String[]) value);
                    break;
                default:
                    break;
            }
        }
        return bundle;
    }
}
