// Stand-in for the JCE (TAF) codec's com.qq.taf.jce.JceDisplayer: writes a struct's fields as text,
// one "name: value" line each, indented by level (display), or as values joined by '|'
// (displaySimple).
package com.qq.taf.jce;

import java.util.Collection;

public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    private void prefix(String fieldName) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (fieldName != null) {
            sb.append(fieldName).append(": ");
        }
    }

    private JceDisplayer value(Object v, String fieldName) {
        prefix(fieldName);
        if (v instanceof JceStruct) {
            sb.append("{\n");
            ((JceStruct) v).display(sb, level + 1);
            prefix(null);
            sb.append("}\n");
        } else if (v instanceof Collection) {
            Collection<?> c = (Collection<?>) v;
            sb.append(c.size()).append(", [\n");
            JceDisplayer inner = new JceDisplayer(sb, level + 1);
            for (Object e : c) {
                inner.value(e, null);
            }
            prefix(null);
            sb.append("]\n");
        } else {
            sb.append(v).append('\n');
        }
        return this;
    }

    public JceDisplayer display(byte b, String fieldName) {
        return value(b, fieldName);
    }

    public JceDisplayer display(short n, String fieldName) {
        return value(n, fieldName);
    }

    public JceDisplayer display(int n, String fieldName) {
        return value(n, fieldName);
    }

    public JceDisplayer display(Collection<?> c, String fieldName) {
        return value(c, fieldName);
    }

    private JceDisplayer simple(Object v, boolean more) {
        if (v instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object e : (Collection<?>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                simple(e, false);
            }
            sb.append(']');
        } else if (v instanceof JceStruct) {
            sb.append('{');
            ((JceStruct) v).display(sb, 0);
            sb.append('}');
        } else {
            sb.append(v);
        }
        if (more) {
            sb.append('|');
        }
        return this;
    }

    public JceDisplayer displaySimple(byte b, boolean more) {
        return simple(b, more);
    }

    public JceDisplayer displaySimple(short n, boolean more) {
        return simple(n, more);
    }

    public JceDisplayer displaySimple(int n, boolean more) {
        return simple(n, more);
    }

    public JceDisplayer displaySimple(Collection<?> c, boolean more) {
        return simple(c, more);
    }
}
