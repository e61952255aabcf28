package proj1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A set of named parameters, read from and written to "name=value" lines.
 * A parameter that is absent reads as the default given.
 */
public class Parameters {

    private Properties properties = new Properties();

    public void load(InputStream in) throws IOException {
        properties.load(in);
    }

    public void save(OutputStream out) throws IOException {
        properties.store(out, null);
    }

    public void setParameter(String name, String value) {
        properties.setProperty(name, value);
    }

    public String getParameter(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    /**
     * Whole numbers may be decimal or, as colours are, hexadecimal (0xff0000).
     */
    public int getParameter(String name, int defaultValue) {
        String value = properties.getProperty(name);
        return (value == null) ? defaultValue : Integer.decode(value.trim()).intValue();
    }

    public double getParameter(String name, double defaultValue) {
        String value = properties.getProperty(name);
        return (value == null) ? defaultValue : Double.parseDouble(value.trim());
    }

    public boolean getParameter(String name, boolean defaultValue) {
        String value = properties.getProperty(name);
        return (value == null) ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }
}
