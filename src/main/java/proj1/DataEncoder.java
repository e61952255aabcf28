/*
 * Writes values as name=value lines, one per call to encode, in the text form that DataDecoder
 * reads back. Numbers and Booleans are written with toString, strings inside double quotes, colors
 * as RGB(r,g,b), and arrays as brace lists whose items are written recursively. Any other type
 * throws a RuntimeException.
 */
package proj1;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;

import proj1.simulator.Color;

public class DataEncoder {

    private Writer writer = null;

    public DataEncoder(Writer w) {
        writer = w;
    }

    public void encode(String name, Object data) throws IOException {
        writer.write(name);
        writer.write('=');
        writeData(data);
        writer.write('\n');
    }

    /**
     * Writes a blank line, which the decoder skips as whitespace.
     */
    public void space() throws IOException {
        writer.write('\n');
    }

    private String escapedString(String str) {
        return str;
    }

    private void writeData(Object data) throws IOException {
        if (data instanceof Number || data instanceof Boolean) {
            writer.write(data.toString());
        } else if (data instanceof String) {
            writer.write('"');
            writer.write(escapedString(data.toString()));
            writer.write('"');
        } else if (data instanceof Color) {
            Color color = (Color) data;
            writer.write("RGB");
            writer.write('(');
            writer.write(String.valueOf(color.getRed()));
            writer.write(',');
            writer.write(String.valueOf(color.getGreen()));
            writer.write(',');
            writer.write(String.valueOf(color.getBlue()));
            writer.write(')');
        } else if (data.getClass().isArray()) {//if it's an array of sorts
            writer.write('{');
            int length = Array.getLength(data);
            for (int i = 0; i < length; i++) {
                if (i != 0) {
                    writer.write(',');
                }
                writeData(Array.get(data, i));
            }
            writer.write('}');
        } else {
            throw new RuntimeException("Cannot store data" + data);
        }
    }

    public void close() throws IOException {
        writer.flush();
        writer.close();
    }
}
