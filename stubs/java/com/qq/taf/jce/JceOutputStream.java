// Stand-in for the JCE (TAF) codec's com.qq.taf.jce.JceOutputStream: the writer of the tag/type
// format. Each field is a head (tag in the high 4 bits, type in the low 4; a tag of 15 or more goes
// in the next byte) then its value, big-endian: integers in the fewest bytes that hold them (zero
// as the ZERO type), strings with a 1- or 4-byte length, lists and maps as a size then elements
// (map keys tag 0, values tag 1), byte arrays as a SIMPLE_LIST, structs between STRUCT_BEGIN and
// STRUCT_END.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {
    static final int BYTE = 0;
    static final int SHORT = 1;
    static final int INT = 2;
    static final int LONG = 3;
    static final int FLOAT = 4;
    static final int DOUBLE = 5;
    static final int STRING1 = 6;
    static final int STRING4 = 7;
    static final int MAP = 8;
    static final int LIST = 9;
    static final int STRUCT_BEGIN = 10;
    static final int STRUCT_END = 11;
    static final int ZERO_TAG = 12;
    static final int SIMPLE_LIST = 13;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    void writeHead(int type, int tag) {
        try {
            if (tag < 15) {
                out.writeByte((tag << 4) | type);
            } else if (tag < 256) {
                out.writeByte(0xF0 | type);
                out.writeByte(tag);
            } else {
                // A tag of 256 or more fails here with IllegalArgumentException, whereas the
                // library throws its own JceEncodeException.
                throw new IllegalArgumentException("tag is too large: " + tag);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(boolean b, int tag) {
        write((byte) (b ? 1 : 0), tag);
    }

    public void write(byte b, int tag) {
        try {
            if (b == 0) {
                writeHead(ZERO_TAG, tag);
            } else {
                writeHead(BYTE, tag);
                out.writeByte(b);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(short n, int tag) {
        try {
            if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
                write((byte) n, tag);
            } else {
                writeHead(SHORT, tag);
                out.writeShort(n);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(int n, int tag) {
        try {
            if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
                write((short) n, tag);
            } else {
                writeHead(INT, tag);
                out.writeInt(n);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(long n, int tag) {
        try {
            if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
                write((int) n, tag);
            } else {
                writeHead(LONG, tag);
                out.writeLong(n);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(float f, int tag) {
        try {
            writeHead(FLOAT, tag);
            out.writeFloat(f);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(double d, int tag) {
        try {
            writeHead(DOUBLE, tag);
            out.writeDouble(d);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(String s, int tag) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        try {
            if (b.length > 255) {
                writeHead(STRING4, tag);
                out.writeInt(b.length);
            } else {
                writeHead(STRING1, tag);
                out.writeByte(b.length);
            }
            out.write(b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(byte[] b, int tag) {
        try {
            writeHead(SIMPLE_LIST, tag);
            writeHead(BYTE, 0);
            write(b.length, 0);
            out.write(b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(Collection<?> list, int tag) {
        writeHead(LIST, tag);
        write(list == null ? 0 : list.size(), 0);
        if (list != null) {
            for (Object e : list) {
                write(e, 0);
            }
        }
    }

    public <K, V> void write(Map<K, V> map, int tag) {
        writeHead(MAP, tag);
        write(map == null ? 0 : map.size(), 0);
        if (map != null) {
            for (Map.Entry<K, V> e : map.entrySet()) {
                write(e.getKey(), 0);
                write(e.getValue(), 1);
            }
        }
    }

    public void write(JceStruct struct, int tag) {
        writeHead(STRUCT_BEGIN, tag);
        struct.writeTo(this);
        writeHead(STRUCT_END, 0);
    }

    public void write(Object o, int tag) {
        if (o instanceof Byte) {
            write(((Byte) o).byteValue(), tag);
        } else if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue(), tag);
        } else if (o instanceof Short) {
            write(((Short) o).shortValue(), tag);
        } else if (o instanceof Integer) {
            write(((Integer) o).intValue(), tag);
        } else if (o instanceof Long) {
            write(((Long) o).longValue(), tag);
        } else if (o instanceof Float) {
            write(((Float) o).floatValue(), tag);
        } else if (o instanceof Double) {
            write(((Double) o).doubleValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<?>) o, tag);
        } else if (o instanceof Map) {
            write((Map<?, ?>) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else {
            // Object arrays and primitive arrays other than byte[] reach this throw in this stub,
            // while the library writes them as lists; null and unknown types fail here with
            // IllegalArgumentException, where the library throws JceEncodeException.
            throw new IllegalArgumentException("cannot write " + (o == null ? "null" : o.getClass().getName()));
        }
    }
}
