// Stand-in for the JCE (TAF) codec's com.qq.taf.jce.JceInputStream: the reader of the tag/type format
// JceOutputStream writes. read(x, tag, required) finds the tag (fields come in rising tag order,
// skipping others) and returns its value widened to x's type, x itself when the tag is absent and
// not required; a required tag that is absent, or a value of the wrong type, throws.
package com.qq.taf.jce;

import java.lang.reflect.Array;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {
    private final ByteBuffer bs;
    private int headTag;
    private int headType;

    public JceInputStream(byte[] data) {
        bs = ByteBuffer.wrap(data);
    }

    private void readHead() {
        int b = bs.get() & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        if (headTag == 15) {
            headTag = bs.get() & 0xFF;
        }
    }

    /** Moves to the field of this tag and reads its head; false, before the next field, when there is none. */
    private boolean skipToTag(int tag) {
        try {
            while (bs.hasRemaining()) {
                int start = bs.position();
                readHead();
                if (headType == JceOutputStream.STRUCT_END || tag < headTag) {
                    bs.position(start);
                    return false;
                }
                if (tag == headTag) {
                    return true;
                }
                skipField(headType);
            }
        } catch (BufferUnderflowException e) {
            throw new IllegalStateException("jce data ends inside a field", e);
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case JceOutputStream.BYTE:
                skip(1);
                break;
            case JceOutputStream.SHORT:
                skip(2);
                break;
            case JceOutputStream.INT:
            case JceOutputStream.FLOAT:
                skip(4);
                break;
            case JceOutputStream.LONG:
            case JceOutputStream.DOUBLE:
                skip(8);
                break;
            case JceOutputStream.STRING1:
                skip(bs.get() & 0xFF);
                break;
            case JceOutputStream.STRING4:
                skip(bs.getInt());
                break;
            case JceOutputStream.MAP:
                for (int i = readInt(0, 0, true) * 2; i > 0; i--) {
                    skipAnyField();
                }
                break;
            case JceOutputStream.LIST:
                for (int i = readInt(0, 0, true); i > 0; i--) {
                    skipAnyField();
                }
                break;
            case JceOutputStream.SIMPLE_LIST:
                readHead();
                skip(readInt(0, 0, true));
                break;
            case JceOutputStream.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            case JceOutputStream.STRUCT_END:
            case JceOutputStream.ZERO_TAG:
                break;
            default:
                throw new IllegalStateException("bad jce type " + type);
        }
    }

    private void skipAnyField() {
        readHead();
        skipField(headType);
    }

    private void skip(int n) {
        bs.position(bs.position() + n);
    }

    private void skipToStructEnd() {
        do {
            readHead();
            skipField(headType);
        } while (headType != JceOutputStream.STRUCT_END);
    }

    /**
     * This stub throws IllegalStateException for a missing required field or a type mismatch,
     * where the JCE library throws its own JceDecodeException.
     */
    private static IllegalStateException missing(int tag) {
        return new IllegalStateException("require field not exist, tag: " + tag);
    }

    private static IllegalStateException badType(int type, int tag) {
        return new IllegalStateException("type mismatch, tag: " + tag + ", type: " + type);
    }

    private long readInteger(long dflt, int tag, boolean required, int widest) {
        if (!skipToTag(tag)) {
            if (required) {
                throw missing(tag);
            }
            return dflt;
        }
        if (headType > widest && headType != JceOutputStream.ZERO_TAG) {
            throw badType(headType, tag);
        }
        switch (headType) {
            case JceOutputStream.ZERO_TAG:
                return 0;
            case JceOutputStream.BYTE:
                return bs.get();
            case JceOutputStream.SHORT:
                return bs.getShort();
            case JceOutputStream.INT:
                return bs.getInt();
            case JceOutputStream.LONG:
                return bs.getLong();
            default:
                throw badType(headType, tag);
        }
    }

    private int readInt(int dflt, int tag, boolean required) {
        return (int) readInteger(dflt, tag, required, JceOutputStream.INT);
    }

    public boolean read(boolean b, int tag, boolean required) {
        return read((byte) (b ? 1 : 0), tag, required) != 0;
    }

    public byte read(byte b, int tag, boolean required) {
        return (byte) readInteger(b, tag, required, JceOutputStream.BYTE);
    }

    public short read(short n, int tag, boolean required) {
        return (short) readInteger(n, tag, required, JceOutputStream.SHORT);
    }

    public int read(int n, int tag, boolean required) {
        return readInt(n, tag, required);
    }

    public long read(long n, int tag, boolean required) {
        return readInteger(n, tag, required, JceOutputStream.LONG);
    }

    public float read(float f, int tag, boolean required) {
        if (!skipToTag(tag)) {
            if (required) {
                throw missing(tag);
            }
            return f;
        }
        if (headType == JceOutputStream.ZERO_TAG) {
            return 0;
        }
        if (headType != JceOutputStream.FLOAT) {
            throw badType(headType, tag);
        }
        return bs.getFloat();
    }

    public double read(double d, int tag, boolean required) {
        if (!skipToTag(tag)) {
            if (required) {
                throw missing(tag);
            }
            return d;
        }
        if (headType == JceOutputStream.ZERO_TAG) {
            return 0;
        } else if (headType == JceOutputStream.FLOAT) {
            return bs.getFloat();
        } else if (headType != JceOutputStream.DOUBLE) {
            throw badType(headType, tag);
        }
        return bs.getDouble();
    }

    /** The string under tag, or null when it is absent and not required. */
    public String readString(int tag, boolean required) {
        if (!skipToTag(tag)) {
            if (required) {
                throw missing(tag);
            }
            return null;
        }
        int len;
        if (headType == JceOutputStream.STRING1) {
            len = bs.get() & 0xFF;
        } else if (headType == JceOutputStream.STRING4) {
            len = bs.getInt();
        } else {
            throw badType(headType, tag);
        }
        byte[] b = new byte[len];
        bs.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    public String read(String s, int tag, boolean required) {
        String read = readString(tag, required);
        return read == null ? s : read;
    }

    public byte[] read(byte[] b, int tag, boolean required) {
        if (!skipToTag(tag)) {
            if (required) {
                throw missing(tag);
            }
            return b;
        }
        if (headType != JceOutputStream.SIMPLE_LIST) {
            throw badType(headType, tag);
        }
        readHead();
        if (headType != JceOutputStream.BYTE) {
            throw badType(headType, tag);
        }
        byte[] data = new byte[readInt(0, 0, true)];
        bs.get(data);
        return data;
    }

    /** A struct like proto (a new one of its class), or proto when the tag is absent and not required. */
    public JceStruct read(JceStruct proto, int tag, boolean required) {
        if (!skipToTag(tag)) {
            if (required) {
                throw missing(tag);
            }
            return proto;
        }
        if (headType != JceOutputStream.STRUCT_BEGIN) {
            throw badType(headType, tag);
        }
        JceStruct struct;
        try {
            struct = proto.getClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot make a " + proto.getClass().getName(), e);
        }
        struct.readFrom(this);
        skipToStructEnd();
        return struct;
    }

    /**
     * A value shaped like proto: a list or map is read with its first element (or entry) as the
     * pattern of its elements; absent and not required gives proto back.
     */
    @SuppressWarnings("unchecked")
    public <T> Object read(T proto, int tag, boolean required) {
        if (proto instanceof Byte) {
            return read(((Byte) proto).byteValue(), tag, required);
        } else if (proto instanceof Boolean) {
            return read(((Boolean) proto).booleanValue(), tag, required);
        } else if (proto instanceof Short) {
            return read(((Short) proto).shortValue(), tag, required);
        } else if (proto instanceof Integer) {
            return read(((Integer) proto).intValue(), tag, required);
        } else if (proto instanceof Long) {
            return read(((Long) proto).longValue(), tag, required);
        } else if (proto instanceof Float) {
            return read(((Float) proto).floatValue(), tag, required);
        } else if (proto instanceof Double) {
            return read(((Double) proto).doubleValue(), tag, required);
        } else if (proto instanceof String) {
            return read((String) proto, tag, required);
        } else if (proto instanceof byte[]) {
            return read((byte[]) proto, tag, required);
        } else if (proto instanceof JceStruct) {
            return read((JceStruct) proto, tag, required);
        } else if (proto instanceof List) {
            return readList((List<Object>) proto, tag, required);
        } else if (proto instanceof Map) {
            return readMap((Map<Object, Object>) proto, tag, required);
        } else if (proto != null && proto.getClass().isArray()) {
            List<Object> pattern = new ArrayList<>();
            pattern.add(Array.get(proto, 0));
            List<Object> list = readList(pattern, tag, required);
            if (list == pattern) {
                return proto;
            }
            Object array = Array.newInstance(proto.getClass().getComponentType(), list.size());
            for (int i = 0; i < list.size(); i++) {
                Array.set(array, i, list.get(i));
            }
            return array;
        }
        throw new IllegalArgumentException("cannot read " + (proto == null ? "null" : proto.getClass().getName()));
    }

    private List<Object> readList(List<Object> proto, int tag, boolean required) {
        if (proto.isEmpty()) {
            throw new IllegalArgumentException("list pattern is empty, tag: " + tag);
        }
        if (!skipToTag(tag)) {
            if (required) {
                throw missing(tag);
            }
            return proto;
        }
        if (headType != JceOutputStream.LIST) {
            throw badType(headType, tag);
        }
        int size = readInt(0, 0, true);
        ArrayList<Object> list = new ArrayList<>(Math.max(size, 0));
        for (int i = 0; i < size; i++) {
            list.add(read(proto.get(0), 0, true));
        }
        return list;
    }

    private Map<Object, Object> readMap(Map<Object, Object> proto, int tag, boolean required) {
        if (proto.isEmpty()) {
            throw new IllegalArgumentException("map pattern is empty, tag: " + tag);
        }
        if (!skipToTag(tag)) {
            if (required) {
                throw missing(tag);
            }
            return proto;
        }
        if (headType != JceOutputStream.MAP) {
            throw badType(headType, tag);
        }
        Map.Entry<Object, Object> pattern = proto.entrySet().iterator().next();
        int size = readInt(0, 0, true);
        HashMap<Object, Object> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            Object key = read(pattern.getKey(), 0, true);
            map.put(key, read(pattern.getValue(), 1, true));
        }
        return map;
    }
}
