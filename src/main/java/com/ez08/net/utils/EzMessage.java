/*
 * Holds an insertion-ordered map from key to one typed value and converts it to and from protobuf
 * wire bytes. parseFromPB fills the map by reading each outer field 1 as a KV submessage and
 * decoding it with decodeKV. serializeToPB walks the map and writes each entry back through
 * encodeKV. Nested messages and message arrays recurse through the same two paths. All reading
 * goes through Reader, whose bounds checks turn malformed input into IllegalArgumentException.
 */
package com.ez08.net.utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送通道（contentType 0）使用的键值消息，按 protobuf 线格式编码：
 * <pre>
 * message EzMessage { repeated KV kv = 1; }
 * message KV {
 *     string key = 1;
 *     oneof value {
 *         string   string_value   = 2;
 *         int64    long_value     = 3;   // varint
 *         bool     bool_value     = 4;
 *         double   double_value   = 5;   // fixed64
 *         bytes    bytes_value    = 6;
 *         EzMessage message_value = 7;
 *     }
 *     repeated EzMessage messages = 8;  // 消息数组
 *     repeated string strings = 9;      // 字符串数组
 * }
 * </pre>
 * 同一个 key 只保留最后一次写入的值。
 */
public class EzMessage {

    /**
     * Each TYPE_* value equals the KV field number it is stored under, so the constants serve both
     * as value kinds and as wire field numbers.
     */
    public static final int TYPE_STRING = 2;
    public static final int TYPE_LONG = 3;
    public static final int TYPE_BOOLEAN = 4;
    public static final int TYPE_DOUBLE = 5;
    public static final int TYPE_BYTES = 6;
    public static final int TYPE_MESSAGE = 7;
    public static final int TYPE_MESSAGE_ARRAY = 8;
    public static final int TYPE_STRING_ARRAY = 9;

    /**
     * Values enter only through parseFromPB. LinkedHashMap keeps first-insertion order, so a
     * repeated key replaces the value but keeps its original position.
     */
    private final Map<String, EzKVData> mKVs = new LinkedHashMap<String, EzKVData>();

    public EzMessage() {
    }

    /**
     * 一个键值；不存在的 key 由 getKVData 返回一个值为 null 的空对象
     */
    public static class EzKVData {
        private final String mKey;
        private final int mType;
        private final Object mValue;

        /**
         * The type must match the runtime class of value, since getString and encodeKV cast by
         * type.
         */
        EzKVData(String key, int type, Object value) {
            mKey = key;
            mType = type;
            mValue = value;
        }

        public String getKey() {
            return mKey;
        }

        /**
         * TYPE_* 之一；空对象为 0
         */
        public int getType() {
            return mType;
        }

        public Object getValue() {
            return mValue;
        }

        /**
         * 字符串值；数字和布尔值转成文本，字节按 UTF-8 解码，其余类型和空对象返回 null
         */
        public String getString() {
            if (mValue == null) {
                return null;
            }
            // Example: a TYPE_LONG value 42L gives "42", and a TYPE_BOOLEAN true gives "true".
            switch (mType) {
                case TYPE_STRING:
                    return (String) mValue;
                case TYPE_LONG:
                case TYPE_BOOLEAN:
                case TYPE_DOUBLE:
                    return String.valueOf(mValue);
                case TYPE_BYTES:
                    return utf8((byte[]) mValue);
                default:
                    // Nested messages and both array types have no text form.
                    return null;
            }
        }
    }

    /**
     * 从不返回 null：key 不存在时返回值为 null 的空对象
     */
    public EzKVData getKVData(String key) {
        EzKVData data = mKVs.get(key);
        // The placeholder is not added to the map, so it never appears in getKVDatas or in
        // serialized output.
        return data != null ? data : new EzKVData(key, 0, null);
    }

    public List<EzKVData> getKVDatas() {
        // Returns a copy, so callers cannot change the map through the list; order follows the
        // map.
        return new ArrayList<EzKVData>(mKVs.values());
    }

    /**
     * 编码为 protobuf 线格式字节
     */
    public byte[] serializeToPB() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (EzKVData kv : mKVs.values()) {
            // Example: key "a" with string "b" encodes the KV as 0A 01 61 12 01 62, and the outer
            // field puts 0A 06 before it.
            writeBytesField(out, 1, encodeKV(kv));
        }
        return out.toByteArray();
    }

    /**
     * 按 protobuf 线格式解码；格式错误时抛出 IllegalArgumentException
     */
    public static EzMessage parseFromPB(byte[] data) {
        EzMessage message = new EzMessage();
        // Null data yields an empty message rather than an exception.
        if (data == null) {
            return message;
        }
        Reader reader = new Reader(data, 0, data.length);
        while (reader.hasMore()) {
            long tag = reader.readVarint();
            // Example: tag byte 0x0A gives field 1 and wire type 2, the length-delimited KV entry.
            int field = (int) (tag >>> 3);
            int wire = (int) (tag & 7);
            if (field == 1 && wire == 2) {
                byte[] kvBytes = reader.readBytes();
                EzKVData kv = decodeKV(kvBytes);
                if (kv != null) {
                    // A later KV with the same key replaces an earlier one.
                    message.mKVs.put(kv.mKey, kv);
                }
            } else {
                // Other fields are skipped by wire type, so unknown fields do not stop parsing; an
                // unsupported wire type still throws.
                reader.skip(wire);
            }
        }
        return message;
    }

    private static byte[] encodeKV(EzKVData kv) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The key is always written first, as field 1.
        writeBytesField(out, 1, utf8(kv.mKey));
        switch (kv.mType) {
            case TYPE_STRING:
                writeBytesField(out, TYPE_STRING, utf8((String) kv.mValue));
                break;
            case TYPE_LONG:
                // Tag byte 0x18 is field 3 with wire type 0. Negative longs take ten varint bytes
                // because writeVarint shifts without sign.
                writeVarint(out, (TYPE_LONG << 3));
                writeVarint(out, (Long) kv.mValue);
                break;
            case TYPE_BOOLEAN:
                writeVarint(out, (TYPE_BOOLEAN << 3));
                writeVarint(out, ((Boolean) kv.mValue) ? 1 : 0);
                break;
            case TYPE_DOUBLE:
                // Field 5 with wire type 1 gives tag 0x29. The eight bytes of the double follow in
                // little-endian order, matching readFixed64.
                writeVarint(out, (TYPE_DOUBLE << 3) | 1);
                long bits = Double.doubleToLongBits((Double) kv.mValue);
                for (int i = 0; i < 8; i++) {
                    out.write((int) (bits >>> (8 * i)) & 0xff);
                }
                break;
            case TYPE_BYTES:
                writeBytesField(out, TYPE_BYTES, (byte[]) kv.mValue);
                break;
            case TYPE_MESSAGE:
                writeBytesField(out, TYPE_MESSAGE, ((EzMessage) kv.mValue).serializeToPB());
                break;
            case TYPE_MESSAGE_ARRAY:
                for (EzMessage m : (EzMessage[]) kv.mValue) {
                    // Each element is its own field 8 entry. A null element becomes an empty
                    // submessage, which parses back as an empty EzMessage.
                    writeBytesField(out, TYPE_MESSAGE_ARRAY, m != null ? m.serializeToPB() : new byte[0]);
                }
                break;
            case TYPE_STRING_ARRAY:
                for (String s : (String[]) kv.mValue) {
                    // Null elements are sent as empty strings.
                    writeBytesField(out, TYPE_STRING_ARRAY, utf8(s != null ? s : ""));
                }
                break;
            default:
                // Type 0 writes the key alone.
                break;
        }
        return out.toByteArray();
    }

    private static EzKVData decodeKV(byte[] data) {
        Reader reader = new Reader(data, 0, data.length);
        String key = null;
        int type = 0;
        Object value = null;
        List<EzMessage> messages = null;
        List<String> strings = null;
        // Value fields may arrive in any order; for scalars, the last one read sets both type and
        // value.
        while (reader.hasMore()) {
            long tag = reader.readVarint();
            int field = (int) (tag >>> 3);
            int wire = (int) (tag & 7);
            if (field == 1 && wire == 2) {
                key = utf8(reader.readBytes());
            } else if (field == TYPE_STRING && wire == 2) {
                type = TYPE_STRING;
                value = utf8(reader.readBytes());
            } else if (field == TYPE_LONG && wire == 0) {
                type = TYPE_LONG;
                // Example: bytes 0x18 0x05 give field 3 with wire type 0, so type becomes
                // TYPE_LONG with value 5L.
                value = reader.readVarint();
            } else if (field == TYPE_BOOLEAN && wire == 0) {
                type = TYPE_BOOLEAN;
                value = reader.readVarint() != 0;
            } else if (field == TYPE_DOUBLE && wire == 1) {
                type = TYPE_DOUBLE;
                value = Double.longBitsToDouble(reader.readFixed64());
            } else if (field == TYPE_BYTES && wire == 2) {
                type = TYPE_BYTES;
                value = reader.readBytes();
            } else if (field == TYPE_MESSAGE && wire == 2) {
                type = TYPE_MESSAGE;
                // Nested bytes go back through parseFromPB, so a malformed inner message throws
                // out of the whole parse.
                value = parseFromPB(reader.readBytes());
            } else if (field == TYPE_MESSAGE_ARRAY && wire == 2) {
                // Array elements accumulate across repeated field 8 or 9 entries.
                if (messages == null) {
                    messages = new ArrayList<EzMessage>();
                }
                messages.add(parseFromPB(reader.readBytes()));
            } else if (field == TYPE_STRING_ARRAY && wire == 2) {
                if (strings == null) {
                    strings = new ArrayList<String>();
                }
                strings.add(utf8(reader.readBytes()));
            } else {
                reader.skip(wire);
            }
        }
        // Any array element overrides a scalar value read in the same KV. The message array wins
        // if both arrays appear.
        if (messages != null) {
            type = TYPE_MESSAGE_ARRAY;
            value = messages.toArray(new EzMessage[messages.size()]);
        } else if (strings != null) {
            type = TYPE_STRING_ARRAY;
            value = strings.toArray(new String[strings.size()]);
        }
        // A KV lacking a key or a value is dropped by parseFromPB rather than stored with null.
        if (key == null || value == null) {
            return null;
        }
        return new EzKVData(key, type, value);
    }

    private static void writeBytesField(ByteArrayOutputStream out, int field, byte[] bytes) {
        // Writes a length-delimited field: the tag with wire type 2, then a varint length, then
        // the raw bytes.
        writeVarint(out, (field << 3) | 2);
        writeVarint(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        // Emits seven bits per byte, lowest first, and sets the high bit while more bytes follow.
        // Example: 300 becomes AC 02.
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    /**
     * Every Java platform must support UTF-8, so the wrapped exception is not expected in
     * practice.
     */
    static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String utf8(byte[] b) {
        try {
            return new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 线格式读取器；数据不完整时抛出 IllegalArgumentException
     */
    private static class Reader {
        private final byte[] mData;
        private int mPos;
        /**
         * Exclusive end of the readable bytes; mPos moves toward it with each read.
         */
        private final int mEnd;

        Reader(byte[] data, int offset, int length) {
            mData = data;
            mPos = offset;
            mEnd = offset + length;
        }

        boolean hasMore() {
            return mPos < mEnd;
        }

        private int readByte() {
            // Reading past mEnd throws IllegalArgumentException instead of indexing out of bounds,
            // so truncated input is reported as bad format.
            if (mPos >= mEnd) {
                throw new IllegalArgumentException("truncated EzMessage");
            }
            return mData[mPos++] & 0xff;
        }

        long readVarint() {
            long result = 0;
            // At most ten bytes are read, which covers 64 bits; an eleventh continuation byte is
            // rejected.
            for (int shift = 0; shift < 64; shift += 7) {
                int b = readByte();
                result |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IllegalArgumentException("malformed varint");
        }

        long readFixed64() {
            long result = 0;
            for (int i = 0; i < 8; i++) {
                // Little-endian: the first byte read becomes the lowest eight bits.
                result |= (long) readByte() << (8 * i);
            }
            return result;
        }

        byte[] readBytes() {
            long length = readVarint();
            // A length beyond the remaining bytes is rejected before allocating, as is a negative
            // one from a varint at or above 2^63.
            if (length < 0 || length > mEnd - mPos) {
                throw new IllegalArgumentException("truncated EzMessage");
            }
            byte[] bytes = new byte[(int) length];
            System.arraycopy(mData, mPos, bytes, 0, (int) length);
            mPos += (int) length;
            return bytes;
        }

        void skip(int wire) {
            // Wire types 0, 1, 2 and 5 can be skipped; group types 3 and 4, and any other value,
            // throw.
            switch (wire) {
                case 0:
                    readVarint();
                    break;
                case 1:
                    readFixed64();
                    break;
                case 2:
                    readBytes();
                    break;
                case 5:
                    for (int i = 0; i < 4; i++) {
                        readByte();
                    }
                    break;
                default:
                    throw new IllegalArgumentException("unsupported wire type " + wire);
            }
        }
    }
}
