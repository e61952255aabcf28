/*
 * Reads the name=value text written by DataEncoder back into Java values, one named field per
 * call. A StreamTokenizer is set up so that field names, numbers and words all come through as
 * word tokens, while the punctuation of the format comes through as single characters. decode
 * checks that the next record carries the expected name, then readData turns its value into a
 * Double, Boolean, String, Color or List of such values. Fields must be requested in exactly the
 * order they were written; any mismatch throws a RuntimeException that cites the tokenizer's line
 * number.
 */
package proj1;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.List;

import proj1.simulator.Color;

/**
 *
 * Essentially a useful wrapper around a StreamTokenizer.
 */

public class DataDecoder {

    private Reader reader = null;

    private StreamTokenizer st = null;

    public DataDecoder(Reader r) {
        reader = r;
        st = new StreamTokenizer(reader);
        st.resetSyntax();
        st.whitespaceChars(' ', ' ');
        st.whitespaceChars('\t', '\t');
        st.whitespaceChars('\n', '\n');
        st.eolIsSignificant(false);
        st.wordChars('!', '\u00ff');
        st.ordinaryChar('=');
        st.ordinaryChar('{');
        st.ordinaryChar('}');
        st.ordinaryChar(',');
        st.ordinaryChar('(');
        st.ordinaryChar(')');
        st.quoteChar('"');
    }

    public void close() throws IOException {
        reader.close();
    }

    public Object decode(String name) throws IOException {
        if (st.nextToken() != StreamTokenizer.TT_WORD) {
            throw new RuntimeException("Unexpected token reading " + name
                                       + ", line " + st.lineno());
        }
        if (!st.sval.equals(name)) {
            throw new RuntimeException("Expected " + name + ".  Got " + st.sval
                                       + ", line " + st.lineno());
        }
        if (st.nextToken() != '=') {
            throw new RuntimeException("Unexpected token reading " + name
                                       + ", line " + st.lineno());
        }
        return readData();
    }

    public String decodeString(String name) throws IOException {
        // Works on any value type, since every decoded value has a toString; a number field yields
        // text such as "2.0".
        return decode(name).toString();
    }

    public boolean decodeBoolean(String name) throws IOException {
        // Only the bare word true gives true; false, a number or a string all give false rather
        // than an error.
        return decode(name).equals(Boolean.TRUE);
    }

    public int decodeInt(String name) throws IOException {
        // Numbers are always decoded as Double, so intValue truncates: a stored 3.7 comes back as
        // 3, and a non-numeric value throws ClassCastException.
        return ((Number) decode(name)).intValue();
    }

    public float decodeFloat(String name) throws IOException {
        return ((Number) decode(name)).floatValue();
    }

    public double decodeDouble(String name) throws IOException {
        return ((Number) decode(name)).doubleValue();
    }

    public float[] decodeFloatArray(String name) throws IOException {
        List list = (List) decode(name);
        float[] arr = new float[list.size()];
        // Each element must be numeric; for example {1,2.5} gives the array [1.0, 2.5].
        for (int i = 0; i < arr.length; i++) arr[i] = ((Number) list.get(i)).floatValue();
        return arr;
    }

    public Color decodeColor(String name) throws IOException {
        return (Color) decode(name);
    }

    public Color[] decodeColorArray(String name) throws IOException {
        List list = (List) decode(name);
        Color[] arr = new Color[list.size()];
        for (int i = 0; i < arr.length; i++) arr[i] = (Color) list.get(i);
        return arr;
    }

    private Object readData() throws IOException {
        switch (st.nextToken()) {
            case StreamTokenizer.TT_NUMBER:
                return new Double(st.nval);
            case StreamTokenizer.TT_WORD:
                if (st.sval.equals("RGB")) {
                    // The RGB word is pushed back so that readColor can check it again as the
                    // first token of the color.
                    st.pushBack();
                    return readColor();
                } else if (st.sval.equals("true")) {
                    return Boolean.TRUE;
                } else if (st.sval.equals("false")) {
                    return Boolean.FALSE;
                } else {
                    try {
                        // Numbers reach this branch as words and are parsed here; text that is not
                        // a number prints a stack trace and then falls through to the "Unknown
                        // data type" exception below.
                        return new Double(st.sval);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
                break;
            case '"':
                return st.sval;
            case '{' :
                // The brace is pushed back because readList starts by consuming and checking it
                // itself.
                st.pushBack();
                return readList();
        }
        throw new RuntimeException("Unknown data type line " + st.lineno());
    }

    private Color readColor() throws IOException {
        if (st.nextToken() == StreamTokenizer.TT_WORD && st.sval.equals("RGB")) {
            if (st.nextToken() != '(') {
                throw new RuntimeException("Expected ( line " + st.lineno());
            }
            Number r = (Number) readData();
            if (st.nextToken() != ',') {
                throw new RuntimeException("Expected , line " + st.lineno());
            }
            Number g = (Number) readData();
            if (st.nextToken() != ',') {
                throw new RuntimeException("Expected , line " + st.lineno());
            }
            Number b = (Number) readData();
            if (st.nextToken() != ')') {
                throw new RuntimeException("Expected ) line " + st.lineno());
            }
            // Components are parsed as Double and truncated to int, so RGB(12,200,3) becomes a
            // Color with those three channel values.
            return new Color(r.intValue(), g.intValue(), b.intValue());
        } else {
            throw new RuntimeException("Expected RGB to start color line " + st.lineno());
        }
    }

    private List readList() throws IOException {
        List list = new ArrayList();
        if (st.nextToken() != '{') {
            throw new RuntimeException("Expected { line " + st.lineno());
        }
        while (st.nextToken() != '}') {
            st.pushBack();
            list.add(readData());
            // A comma after an item is consumed if present and otherwise put back, so "{1,2}", "{1
            // 2}" and "{1,2,}" all give the same two-item list.
            if (st.nextToken() != ',') st.pushBack();
        }
        return list;
    }
}
