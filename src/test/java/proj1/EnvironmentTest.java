/*
 * Exercises Environment from the command line, through saving and loading population genotypes,
 * and through collision handling, using the sample herbivore and carnivore species files. runMain
 * captures standard output by swapping System.out around a call to main. newEnvironment builds a
 * 400 by 400 world whose data directory is a fresh temporary folder and loads one Parameters per
 * species file given. The usage test starts a separate JVM instead, so that the exit status can be
 * read.
 */
package proj1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import proj1.simulator.Simulation;

public class EnvironmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String HERBIVORES = "samples/herbivores.species";
    private static final String CARNIVORES = "samples/carnivores.species";

    private String runMain(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        // The finally restores the real System.out even when main throws, so later tests still
        // print normally.
        try {
            Environment.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    private File envFile(String text) throws Exception {
        File file = tmp.newFile();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    private Environment newEnvironment(String... species) throws Exception {
        Parameters params = new Parameters();
        // A new folder per environment keeps tests from sharing output files.
        params.setParameter("dataDirectory", tmp.newFolder().getPath());
        params.setParameter("width", "400");
        params.setParameter("height", "400");
        Parameters[] speciesParams = new Parameters[species.length];
        for (int i = 0; i < species.length; i++) {
            speciesParams[i] = new Parameters();
            InputStream in = new FileInputStream(species[i]);
            speciesParams[i].load(in);
            in.close();
        }
        return new Environment(params, speciesParams);
    }

    @Test
    public void commandLineRunWritesItsDataAndRunsOnASnapshot() throws Exception {
        File dir = new File(tmp.getRoot(), "run");
        File env = envFile("width=800\nheight=600\n");
        // The test expects, from this run, 30 herbivores and 10 carnivores, a params.env copy
        // whose dataDirectory is the -d path, copies of both species files, a data.csv whose first
        // data row is time 1000, and population snapshots at 1000 and at 1200.
        String out = runMain("-e", env.getPath(), "-t", "1200", "-d", dir.getPath(), HERBIVORES, CARNIVORES);

        assertTrue(out, out.contains("30 'herbivores'") && out.contains("10 'carnivores'"));
        assertTrue(out.contains("Simulation finished"));
        Parameters saved = new Parameters();
        InputStream in = new FileInputStream(new File(dir, "params.env"));
        saved.load(in);
        in.close();
        assertEquals(dir.getPath(), saved.getParameter("dataDirectory", ""));
        assertEquals(800, saved.getParameter("width", 0));
        assertTrue(new File(dir, "herbivores.species").exists() && new File(dir, "carnivores.species").exists());
        String[] rows = new String(Files.readAllBytes(new File(dir, "data.csv").toPath())).split("\n");
        assertTrue(rows[0].startsWith("time,herbivore-food-collisions"));
        assertTrue(rows[1].startsWith("1000,"));
        // Header and data rows must have the same number of comma-separated columns.
        assertEquals(rows[0].split(",").length, rows[1].split(",").length);
        assertTrue(new File(dir, "population1000.pop.gz").exists());
        assertTrue(new File(dir, "population1200.pop.gz").exists());

        File dir2 = new File(tmp.getRoot(), "run2");
        // The second run starts from the time-1000 snapshot with -p and no species files, so the
        // snapshot alone must rebuild the 30 herbivores; with -t 10 it is expected to write
        // population10.pop.gz.
        out = runMain("-p", new File(dir, "population1000.pop.gz").getPath(), "-t", "10", "-d", dir2.getPath());
        assertTrue(out, out.contains("Loading population") && out.contains("30 'herbivores'"));
        assertTrue(new File(dir2, "population10.pop.gz").exists());
    }

    @Test
    public void switchesItDoesNotKnowOrThatLackAValuePrintTheUsage() throws Exception {
        String[][] argsList = {{"-x"}, {"-t"}};
        for (int i = 0; i < argsList.length; i++) {
            // A separate process lets the exit status be read through waitFor and keeps this JVM
            // out of whatever main does on bad switches.
            ProcessBuilder builder = new ProcessBuilder(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "proj1.Environment", argsList[i][0]);
            Process process = builder.start();
            String out = new String(process.getInputStream().readAllBytes());
            assertEquals(255, process.waitFor());
            assertTrue(out, out.startsWith("usage: java proj1.Environment"));
        }
    }

    @Test
    public void aSavedPopulationLoadsBackTheSame() throws Exception {
        Environment env = newEnvironment(HERBIVORES, CARNIVORES);
        for (int i = 0; i < 50; i++) {
            env.step();
        }
        StringWriter saved = new StringWriter();
        // Encoding after 50 steps, decoding into an environment without species, and encoding
        // again must give identical text, so decoding must restore everything that encoding
        // writes.
        env.encodePopulationGenotypes(new DataEncoder(saved));

        // as MainGUI loads a population: an environment without species, then the file
        Environment loaded = newEnvironment();
        loaded.decodePopulationGenotypes(new DataDecoder(new StringReader(saved.toString())));
        // 30 herbivores plus 10 carnivores come back from the saved text.
        assertEquals(40, loaded.getSimulation().getNumVehicles());
        StringWriter again = new StringWriter();
        loaded.encodePopulationGenotypes(new DataEncoder(again));
        assertEquals(saved.toString(), again.toString());
        // The loaded environment has no species parameters, so the first vehicle's colour,
        // expected to be blue, must come from the saved text.
        assertEquals(proj1.simulator.Color.blue, loaded.getSimulation().getVehicle(0).getColor());
    }

    @Test
    public void herbivoresEatFoodAndCarnivoresEatHerbivores() throws Exception {
        Environment env = newEnvironment(HERBIVORES, CARNIVORES);
        Simulation sim = env.getSimulation();
        // Vehicles are expected in species order, so with 30 herbivores first, index 30 is the
        // first carnivore.
        Agent herbivore = (Agent) sim.getVehicle(0);
        Agent carnivore = (Agent) sim.getVehicle(30);

        // Expected numbers: a herbivore gains 20 from food; a carnivore touching food loses 0.2;
        // when the two meet, the herbivore's 20 passes to the carnivore, giving -0.2 + 20 = 19.8
        // and leaving the herbivore at 0.
        env.handleCollision(sim, herbivore, new Food(10, 10));
        assertEquals(20f, herbivore.getEnergy(), 1e-6);
        env.handleCollision(sim, carnivore, new Food(10, 10));
        assertEquals(-0.2f, carnivore.getEnergy(), 1e-6);
        env.handleCollision(sim, herbivore, carnivore);
        assertEquals(0f, herbivore.getEnergy(), 1e-6);
        assertEquals(19.8f, carnivore.getEnergy(), 1e-6);
    }
}
