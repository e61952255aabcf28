/*
 * Checks that Parameters parses each type from loaded text, including a hexadecimal colour through
 * Integer.decode, and that names absent from the text return the caller's default.
 */
package proj1;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ParametersTest {

    @Test
    public void valuesAreReadByTypeAndAbsentNamesGiveTheDefault() throws Exception {
        Parameters params = new Parameters();
        params.load(new ByteArrayInputStream(
            "size=7\ncolor=0xff0000\nrate=0.25\ncarnivore=true\nname=hunters\n".getBytes()));

        assertEquals(7, params.getParameter("size", 1));
        assertEquals(0xff0000, params.getParameter("color", 0));
        assertEquals(0.25, params.getParameter("rate", 0.5), 0);
        assertEquals(true, params.getParameter("carnivore", false));
        assertEquals("hunters", params.getParameter("name", "species0"));

        // None of these names is in the loaded text, so each call must return exactly the default
        // passed in.
        assertEquals(50, params.getParameter("populationSize", 50));
        assertEquals(0.5, params.getParameter("mutationRate", 0.5), 0);
        assertEquals(true, params.getParameter("herbivore", true));
        assertEquals("data", params.getParameter("dataDirectory", "data"));
    }
}
