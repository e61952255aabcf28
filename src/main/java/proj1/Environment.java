/*
 * Runs an artificial-life experiment. It builds a Simulation with randomly placed rocks and one
 * Population of Agents for each species parameter set, and acts as the Simulation's collision
 * handler, moving energy between agents and food. As time steps pass it breeds offspring, appends
 * statistics rows to data.csv and saves gzip population snapshots. The populations array, the food
 * list and the collision counters are shared by the collision callbacks, step and the logging
 * methods. The columns of data.csv depend on the current populations, so prepareDataFiles must run
 * again whenever the populations are replaced. main parses switches, loads parameter files, may
 * restore a saved population, calls step repeatedly and ends with simulationFinished.
 */
package proj1;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import proj1.evol.Phenotype;
import proj1.evol.Population;
import proj1.simulator.CollisionHandler;
import proj1.simulator.Color;
import proj1.simulator.FixedObject;
import proj1.simulator.Simulation;
import proj1.simulator.Vehicle;
import proj1.simulator.physics.Vector2d;

/**
 * The Environment class, along with its delegate, the Simulation class,
 * collectively model a complete self-contained artificial life environment.
 *
 */

public class Environment implements CollisionHandler {
	/**
	 * One Population per species parameter set, in the same order, replaced as a whole by
	 * decodePopulationGenotypes.
	 */
	private Population[] populations = null;
	/**
	 * Holds the same Food objects that were added to the simulation; eaten food is removed from
	 * both, and step adds at most one new item per call while the count is below foodLevel.
	 */
	private List food = new ArrayList();
	private int foodLevel = 100;
	private Simulation sim = null;
	/**
	 * Offspring and logging happen only on time steps divisible by this value, and a value of zero
	 * would make step throw ArithmeticException.
	 */
	private int birthRate = 100;
	/**
	 * No breeding or logging happens until the time step passes this value, and no parameter
	 * changes it.
	 */
	private int startupTime = 900;
	private int offspringCount = 0;
	/**
	 * Default species colours, cycled by population index.
	 */
	private Color[] populationColors = {Color.blue, Color.red,
  Color.yellow, Color.cyan,
  Color.magenta, Color.pink,
  Color.orange};
	private String dataDirectory = "";
	/**
	 * Open on data.csv; prepareDataFiles reopens it and simulationFinished closes it.
	 */
	private Writer dataWriter = null;
	/**
	 * Energy lost on non-feeding collisions; boundary collisions cost twice this.
	 */
	private float penalty = 0.2f;
	/**
	 * Energy gained by eating food, and the minimum energy moved from prey to a carnivore.
	 */
	private float reward = 20f;

	/**
	 * These three counters hold the collisions since the last data row; writeData resets them to
	 * zero after writing them.
	 */
	private int herbivoreFoodCollisions = 0;
	private int carnivoreHerbivoreCollisions = 0;
	private int otherCollisions = 0;

	/**
  * Create a new Environment from the given set of Parameters.
  *
  * @param params the Parameters
  *
  * @see Parameters
  */

	public Environment(Parameters params, Parameters[] speciesParameters) {
		// Building an Environment has side effects: it creates the data directory and writes
		// parameter files and the data.csv header into it.
		initFromParams(params, speciesParameters);
	}

	/**
  * Initialize this Environment from the given set of Parameters.
  *
  * @param params the Parameters
  *
  * @see Parameters
  */

	private void initFromParams(Parameters params, Parameters[] speciesParameters) {
		int width = params.getParameter("width", 1500);
		int height = params.getParameter("height", 1500);
		int rocks = params.getParameter("rocks", 100);

		// Registering this object as the handler routes every collision back into the
		// handleCollision methods below.
		sim = new Simulation(width, height);
		sim.setCollisionHandler(this);

		// add rocks:

		for (int i = 0; i < rocks; i++) {
			Rock rock = new Rock((float)(Math.random() * width),
     (float)(Math.random() * height));

			sim.addFixedObject(rock);
		}

		// initialize environment variables:

		foodLevel = params.getParameter("foodLevel", 100);
		birthRate = params.getParameter("birthRate", 100);
		// Parameters supply doubles, so penalty and reward are narrowed to float here.
		penalty = (float)params.getParameter("penalty", 0.2);
		reward = (float)params.getParameter("reward", 20.0);
		dataDirectory = params.getParameter("dataDirectory", "data");

		// initialize populations:

		int numPopulations = speciesParameters.length;

		populations = new Population[numPopulations];

		for (int i = 0; i < numPopulations; i++) {
			Parameters species = speciesParameters[i];
			// The name falls back to "species" plus the index (species0, species1, …) and also
			// names the .species file and the CSV column prefixes, so two species with the same
			// name write to the same file.
			String name = species.getParameter("name", "species" + i);
			double mutationRate = species.getParameter("mutationRate", 0.5);
			double recombinationRate = species.getParameter("recombinationRate", 0.5);

			populations[i] = new Population(name, mutationRate, recombinationRate);

			// When no colour parameter is given, the palette is used in rotation: population 8
			// gets index 8 % 7 = 1, which is red.
			Color defaultColor = populationColors[i % populationColors.length];
			// The colour parameter is read as a packed RGB int.
			Color color = new Color(species.getParameter("color", defaultColor.getRGB()));
			int popSize = species.getParameter("populationSize", 50);
			int numSensorGroups = species.getParameter("numSensorGroups", 2);
			double sensorAngle = species.getParameter("sensorAngle", Math.PI);
			int numHidden = species.getParameter("numHiddenNodes", 0);
			int numSensorColors = species.getParameter("numSensorColors", 1);
			float sensorRange = (float)species.getParameter("sensorRange", 64.0);
			float motorPower = (float)species.getParameter("motorPower", 10.0);
			boolean carnivore = species.getParameter("carnivore", false);
			boolean herbivore = species.getParameter("herbivore", true);

			// Every member gets a new AgentGenotype built from the same species settings, with
			// herbivore true and carnivore false unless the species overrides them.
			for (int j = 0; j < popSize; j++) {
				Agent agent = new Agent(new AgentGenotype(numSensorGroups,
           (float)sensorAngle,
           numSensorColors,
           sensorRange,
           numHidden, motorPower),
							     carnivore, herbivore);
				agent.setColor(color);
				placeRandomly(agent);
				populations[i].add(agent);
				sim.addVehicle(agent);
			}
		}

		// create the data directory and write out the environment parameters:

		try {
			File dir = new File(dataDirectory);

			// The return value of mkdirs is ignored; a directory that cannot be made shows up as
			// an exception when the files below are opened.
			dir.mkdirs();

			File file = new File(dataDirectory, "params.env");
			OutputStream out = new BufferedOutputStream(new FileOutputStream(file));

			params.save(out);
			out.flush();
			out.close();

			// write out all species parameters:

			for (int i = 0; i < numPopulations; i++) {
				Parameters species = speciesParameters[i];
				String name = species.getParameter("name", "species" + i);
				// Each species file is named after the species, for example prey.species.
				file = new File(dataDirectory, name + ".species");
				out = new BufferedOutputStream(new FileOutputStream(file));

				species.save(out);
				out.flush();
				out.close();
			}

			// create the data.csv file:

			prepareDataFiles();
		} catch (Exception e) {
			// Any I/O failure is wrapped in an unchecked exception, so the constructor aborts.
			throw new RuntimeException(e);
		}
	}

	/**
  * Prepare the data files.
  */

	public void prepareDataFiles() {
		try {
			// FileOutputStream opens without append, so each call truncates data.csv and drops
			// earlier rows.
			File dataFile = new File(dataDirectory, "data.csv");
			// The previous writer is closed before the file is reopened.
			if (dataWriter != null) {
				dataWriter.close();
			}
			OutputStream out = new BufferedOutputStream(new FileOutputStream(dataFile));

			dataWriter = new OutputStreamWriter(out);

			writeDataHeader(dataWriter);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	} 

	/**
  * Write the data header.
  */

	private void writeDataHeader(Writer writer) throws IOException {
		// Four global columns, then nine per population, then four per sensor colour. A species
		// whose members have 2 sensor colours gets 9 + 8 = 17 columns.
		StringBuffer buffer = new StringBuffer();

		buffer.append("time");
		buffer.append(',');
		buffer.append("herbivore-food-collisions");
		buffer.append(',');
		buffer.append("carnivore-herbivore-collisions");
		buffer.append(',');
		buffer.append("other-collisions");

		// write columns for each population:

		for (int i = 0; i < populations.length; i++) {
			Population population = populations[i];
			String name = population.getName();

			buffer.append(',');
			buffer.append(name + "-best-fitness");

			buffer.append(',');
			buffer.append(name + "-worst-fitness");

			buffer.append(',');
			buffer.append(name + "-average-fitness");

			buffer.append(',');
			buffer.append(name + "-average-age");

			buffer.append(',');
			buffer.append(name + "-average-network-variation");

			buffer.append(',');
			buffer.append(name + "-average-motor-angle");

			buffer.append(',');
			buffer.append(name + "-average-motor-angle-variation");

			buffer.append(',');
			buffer.append(name + "-average-sensor-angle");

			buffer.append(',');
			buffer.append(name + "-average-sensor-variation");

			// The sensor column count comes from the first member only. An empty population gets
			// no sensor columns, which matches the empty arrays that averageSensorColors and
			// averageSensorSensitivity return for it.
			if (population.size() > 0) {
				AgentGenotype ageno = (AgentGenotype)population.get(0).
       getGenotype();
				int[] sensorColors = ageno.getSensorColors();

				for (int j = 0; j < sensorColors.length; j++) {
					buffer.append(',');
					buffer.append(name + "-average-sensor-red-");
					buffer.append(j);

					buffer.append(',');
					buffer.append(name + "-average-sensor-green-");
					buffer.append(j);

					buffer.append(',');
					buffer.append(name + "-average-sensor-blue-");
					buffer.append(j);

					buffer.append(',');
					buffer.append(name + "-average-sensor-sensitivity-");
					buffer.append(j);
				}
			}
		}

		buffer.append('\n');

		writer.write(buffer.toString());
		writer.flush();
	}

	/**
  * Save a copy of the current population to a file.
  */

	private void savePopulation() {
		try {
			// The snapshot name carries the current time step, for example population5000.pop.gz,
			// so earlier snapshots are kept.
			File file = new File(dataDirectory,
     "population" + sim.getTimeStep() + ".pop.gz");

			System.out.print("Saving population to: " + file.getAbsolutePath() + " ...");
			System.out.flush();

			Writer out = new OutputStreamWriter(
      new GZIPOutputStream(
        new BufferedOutputStream(
           new FileOutputStream(file))));

			DataEncoder encoder = new DataEncoder(out);

			encodePopulationGenotypes(encoder);
			encoder.close();

			System.out.println("done");
		} catch (IOException ioe) {
			// Save failures are only printed, so the run carries on without that snapshot.
			ioe.printStackTrace();
		}
	}

	/**
  * Perform any necessary cleanup actions after the simulation has been
  * stopped.
  */

	public void simulationFinished() {
		// Writes a final population snapshot and then closes the CSV writer.
		try {
			savePopulation();
			dataWriter.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
  * Calculate the average Manhatten distance between the neural networks 
  * in the given population.
  */

	private float averageNetworkVariation(Population population) {
		// Averages the distance over every unordered pair i < j. A population of n members has
		// n(n-1)/2 pairs (4 members give 6), so the cost grows with the square of the population
		// size. Fewer than two members give 0.
		float sum = 0.0f;
		int count = 0;

		for (int i = 0; i < population.size(); i++) {
			AgentGenotype agenoi = (AgentGenotype)population.get(i).
      getGenotype();

			for (int j = i + 1; j < population.size(); j++) {
				AgentGenotype agenoj = (AgentGenotype)population.get(j).
        getGenotype();

				sum += agenoi.getNeuralNetGenotype().manhattenDistance(agenoj.getNeuralNetGenotype());
				count++;
			}
		}

		return (count != 0) ? sum / count : 0.0f;
	}

	/**
  * Calculate the average motor angle for the given population.
  */

	private float averageMotorAngle(Population population) {
		// Plain mean over members; an empty population gives 0/0, which is NaN in float
		// arithmetic.
		float sum = 0.0f;

		for (int i = 0; i < population.size(); i++) {
			AgentGenotype ageno = (AgentGenotype)population.get(i).
      getGenotype();

			sum += ageno.getMotorAngle();
		}

		return sum / population.size();
	}

	/**
  * Calculate the degree of variation between the agent motor angles.
  */

	private float averageMotorAngleVariation(Population population) {
		// Mean absolute difference over all pairs. Angles 0.1, 0.3 and 0.6 give differences 0.2,
		// 0.5 and 0.3, so the result is 1.0 / 3 ≈ 0.333.
		float sum = 0.0f;
		int count = 0;

		for (int i = 0; i < population.size(); i++) {
			AgentGenotype agenoi = (AgentGenotype)population.get(i).
      getGenotype();

			for (int j = i + 1; j < population.size(); j++) {
				AgentGenotype agenoj = (AgentGenotype)population.get(j).
        getGenotype();

				sum += Math.abs(agenoi.getMotorAngle() - agenoj.getMotorAngle());
				count++;
			}
		}

		return (count != 0) ? sum / count : 0.0f;
	}

	/**
  * Calculate the average sensor angles for the given population
  */

	private float averageSensorAngle(Population population) {
		// As with the motor angle, an empty population yields NaN.
		float sum = 0.0f;

		for (int i = 0; i < population.size(); i++) {
			AgentGenotype ageno = (AgentGenotype)population.get(i).
      getGenotype();

			sum += ageno.getSensorAngle();
		}

		return sum / population.size();
	}

	/**
  * Calculate the degree of variation between the sensor angles in
  * the given population.
  */

	private float averageSensorAngleVariation(Population population) {
		// Same pairwise scheme as averageMotorAngleVariation, applied to sensor angles.
		float sum = 0.0f;
		int count = 0;

		for (int i = 0; i < population.size(); i++) {
			AgentGenotype agenoi = (AgentGenotype)population.get(i).
      getGenotype();

			for (int j = i + 1; j < population.size(); j++) {
				AgentGenotype agenoj = (AgentGenotype)population.get(j).
        getGenotype();

				sum += Math.abs(agenoi.getSensorAngle() - agenoj.getSensorAngle());
				count++;
			}
		}

		return (count != 0) ? sum / count : 0.0f;
	}

	/**
  * Calculate the average sensor color values for the given population.
  */

	private int[] averageSensorColors(Population population) {
		if (population.size() <= 0) {
			return new int[0];
		}

		// The first member sets the sensor count, so every member must have at least that many
		// sensor colours.
		int numSensors = ((AgentGenotype)population.get(0).getGenotype()).
     getSensorColors().length;

		int[][] sums = new int[numSensors][3];

		for (int i = 0; i < population.size(); i++) {
			AgentGenotype ageno = (AgentGenotype)population.get(i).
      getGenotype();

			int[] sensorColors = ageno.getSensorColors();

			for (int j = 0; j < numSensors; j++) {
				int rgb = sensorColors[j];
				// Unpacks the low 24 bits into channels: 0x336699 gives r = 51, g = 102, b = 153,
				// and any higher bits are ignored.
				int r = (rgb >> 16) & 0xFF;
				int g = (rgb >> 8) & 0xFF;
				int b = rgb & 0xFF;
				int[] comSum = sums[j];

				comSum[0] += r;
				comSum[1] += g;
				comSum[2] += b;
			}
		}

		int[] averages = new int[numSensors];

		for (int i = 0; i < numSensors; i++) {
			int[] comSum = sums[i];
			// Each channel is averaged separately with integer division, so red values 10 and 15
			// over 2 members give 12.
			int r = comSum[0] / population.size();
			int g = comSum[1] / population.size();
			int b = comSum[2] / population.size();
			// The averaged channels are packed back into one RGB int, one per sensor.
			int rgb = (r << 16) | (g << 8) | b;

			averages[i] = rgb;
		}

		return averages;
	}

	/**
  * Calculate the mean sensitivity values for all the agents in the population.
  */

	private float[] averageSensorSensitivity(Population population) {
		if (population.size() <= 0) {
			return new float[0];
		}

		// Uses the colour array length as the sensor count, so the sensitivity array must be at
		// least that long.
		int numSensors = ((AgentGenotype)population.get(0).getGenotype()).
     getSensorColors().length;

		float[] sums = new float[numSensors];

		for (int i = 0; i < population.size(); i++) {
			AgentGenotype ageno = (AgentGenotype)population.get(i).
      getGenotype();
			float[] sensorSensitivities = ageno.getSensorSensitivities();

			for (int j = 0; j < numSensors; j++) {
				sums[j] += sensorSensitivities[j];
			}
		}

		for (int i = 0; i < numSensors; i++) {
			// The sums are divided in place and returned as the means.
			sums[i] /= population.size();
		}

		return sums;
	}

	/**
  * Write the data collected about the current state of the Environment.
  */

	private void writeData(Writer writer) throws IOException {
		// Writes fields in exactly the order writeDataHeader names them, so the two methods must
		// change together.
		StringBuffer buffer = new StringBuffer();

		buffer.append(sim.getTimeStep());
		buffer.append(',');
		buffer.append(herbivoreFoodCollisions);
		buffer.append(',');
		buffer.append(carnivoreHerbivoreCollisions);
		buffer.append(',');
		buffer.append(otherCollisions);
		// Counters are cleared after being written, so each row covers only the interval since the
		// previous row.
		otherCollisions = 0;
		carnivoreHerbivoreCollisions = 0;
		herbivoreFoodCollisions = 0;

		// write the statistics for each population:

		for (int i = 0; i < populations.length; i++) {
			Population population = populations[i];

			buffer.append(',');
			buffer.append(population.getBestFitness());

			buffer.append(',');
			buffer.append(population.getWorstFitness());

			buffer.append(',');
			buffer.append(population.calculateAverageFitness());

			buffer.append(',');
			buffer.append(population.calculateAverageAge());

			buffer.append(',');
			buffer.append(averageNetworkVariation(population));

			buffer.append(',');
			buffer.append(averageMotorAngle(population));

			buffer.append(',');
			buffer.append(averageMotorAngleVariation(population));

			buffer.append(',');
			buffer.append(averageSensorAngle(population));

			buffer.append(',');
			buffer.append(averageSensorAngleVariation(population));

			// Both arrays have one entry per sensor of the first member, so index j lines up
			// between them.
			int[] sensorColors = averageSensorColors(population);
			float[] sensorSensitivities = averageSensorSensitivity(population);

			for (int j = 0; j < sensorColors.length; j++) {
				int rgb = sensorColors[j] & 0xffffff;
				int r = (rgb >> 16) & 0xFF;
				int g = (rgb >> 8) & 0xFF;
				int b = rgb & 0xFF;

				buffer.append(',');
				buffer.append(r);

				buffer.append(',');
				buffer.append(g);

				buffer.append(',');
				buffer.append(b);

				buffer.append(',');
				buffer.append(sensorSensitivities[j]);
			}
		}

		buffer.append('\n');

		writer.write(buffer.toString());
		writer.flush();
	}

	/**
  * Save the genotypes from all the members in the given 
  * population to a DataEncoder.
  *
  * @see DataEncoder
  * @see Population
  */

	public static void encodePopulationGenotypes(Population population,
    DataEncoder encoder)
         throws IOException
	{
		// Writes fields in the order decodePopulationGenotype reads them back. Any change in key
		// or order must be made in both places.
		encoder.encode("Population.name", population.getName());
		encoder.encode("Population.mutationRate",
       new Double(population.getMutationRate()));
		encoder.encode("Population.recombinationRate",
       new Double(population.getRecombinationRate()));

		int size = population.size();

		// The member count is written before the members so the decoder knows how many agents to
		// read.
		encoder.encode("Population.size", new Integer(size));
		encoder.space();

		for (int i = 0; i < size; i++) {
			Phenotype phenotype = population.get(i);
			// Every member must be an Agent, or the cast throws ClassCastException.
			Agent agent = (Agent)phenotype;
			AgentGenotype genotype = (AgentGenotype)phenotype.getGenotype();

			encoder.encode("Agent.color", agent.getColor());
			// Written herbivore first, then carnivore, which is the order the decoder reads them
			// in.
			encoder.encode("Agent.isHerbivore", (agent.isHerbivore() ? Boolean.TRUE : Boolean.FALSE));
			encoder.encode("Agent.isCarnivore", (agent.isCarnivore() ? Boolean.TRUE : Boolean.FALSE));

			genotype.encode(encoder);
			encoder.space();
		}

		encoder.space();
	}

	/**
  * Save the genotypes from all the members in the current populations 
  * to a DataEncoder.
  *
  * @see DataEncoder
  * @see Population
  */

	public void encodePopulationGenotypes(DataEncoder encoder)
         throws IOException
	{
		// The population count comes first so that decodePopulationGenotypes can size its array.
		encoder.encode("Environment.numPopulations", new Integer(populations.length));
		encoder.space();

		for (int i = 0; i < populations.length; i++) {
			encodePopulationGenotypes(populations[i], encoder);
		}
	}

	/**
  * Decode a Population containing Agents from the given 
  * DataDecoder.
  *
  * @see DataDecoder
  * @see Population
  */

	public static Population decodePopulationGenotype(DataDecoder decoder)
         throws IOException
	{
		// Mirrors the static encodePopulationGenotypes field by field.
		String name = decoder.decodeString("Population.name");
		double mutationRate = decoder.decodeDouble("Population.mutationRate");
		double recombinationRate = decoder.decodeDouble("Population.recombinationRate");

		Population population =
     new Population(name, mutationRate, recombinationRate);
		int size = decoder.decodeInt("Population.size");

		for (int i = 0; i < size; i++) {
			Color color = decoder.decodeColor("Agent.color");
			boolean herbivore = decoder.decodeBoolean("Agent.isHerbivore");
			boolean carnivore = decoder.decodeBoolean("Agent.isCarnivore");
			// The genotype reads its own fields from the decoder, leaving the stream positioned at
			// the next agent.
			AgentGenotype genotype = new AgentGenotype(decoder);
			// The Agent constructor takes carnivore before herbivore, the reverse of the order in
			// which they were decoded.
			Agent agent = new Agent(genotype, carnivore, herbivore);

			agent.setColor(color);
			population.add(agent);
		}

		return population;
	}

	/**
  * Decode all the populations in the environment from a DataDecoder.
  *
  * @see DataDecoder
  */

	public void decodePopulationGenotypes(DataDecoder decoder)
         throws IOException
	{
		// The decoded populations replace those built from the species parameters, and their count
		// may differ from the number of species files.
		int numPopulations = decoder.decodeInt("Environment.numPopulations");

		populations = new Population[numPopulations];

		for (int i = 0; i < populations.length; i++) {
			populations[i] = decodePopulationGenotype(decoder);
		}

		// place all the decoded agents in the
		// simulation environment:

		sim.removeAllVehicles();

		for (int i = 0; i < populations.length; i++) {
			Population population = populations[i];

			for (int j = 0; j < population.size(); j++) {
				Agent agent = (Agent)population.get(j);

				// Positions are not stored in snapshots, so every restored agent is placed at a
				// fresh random spot.
				placeRandomly(agent);
				sim.addVehicle(agent);
			}
		}

		// Rewrites the data.csv header for the restored populations and truncates any rows written
		// before.
		prepareDataFiles();
	}

	/**
  * Place the agent randomly somewhere in the environment.
  *
  * @param agent the Agent to place
  */

	private void placeRandomly(Agent agent) {
		int width = sim.getWidth();
		int height = sim.getHeight();

		// Math.random() is below 1, so the coordinates are whole numbers from 0 to width-1 and 0
		// to height-1.
		agent.getPosition().set((int)(Math.random() * width),
    (int)(Math.random() * height));
	}

	/**
  * Returns the Simulation for this Environment, which contains
  * all the data about the agents, the layout of the rocks and 
  * food, etc.
  */

	public Simulation getSimulation() {
		return sim;
	}

	/**
  * Returns the average fitness for all the populations
  * in the environment.  Used for reporting purposes.
  */

	public float getAverageFitness() {
		// Averages the population means without weighting by size; with no populations the float
		// division yields NaN.
		float sum = 0.0f;

		for (int i = 0; i < populations.length; i++) {
			sum += populations[i].calculateAverageFitness();
		}

		return sum / populations.length;
	}

	/**
  * Returns the average age for all the populations
  * in the environment.  Used for reporting purposes.
  */

	public int getAverageAge() {
		// Integer division truncates the mean, and with no populations it throws
		// ArithmeticException.
		int sum = 0;

		for (int i = 0; i < populations.length; i++) {
			sum += populations[i].calculateAverageAge();
		}

		return sum / populations.length;
	}

	/**
  * Create one offspring in each non-empty Population, replacing
  * the worst member (or, occasionally, a random member) of that
  * population.
  **/

	private void makeOffspring() {
		for (int i = 0; i < populations.length; i++) {
			Population population = populations[i];

			// An empty population gets no child; only its juveniles are promoted.
			if (population.size() == 0) {
				population.promoteJuvenilles();
			} else {
				// The child is made before any member is removed, so the member about to be
				// replaced can still be a parent.
				Agent agent = (Agent)population.makeChild();
				// About 90% of the time the worst member is replaced, otherwise a random one.
				Agent dead = (Agent)((Math.random() < 0.9) ? population.selectWorst() : population.selectRandom());

				population.remove(dead);
				sim.removeVehicle(dead);

				// Promotion happens before the new child is added, so the newborn stays a juvenile
				// until the next round.
				population.promoteJuvenilles();

				placeRandomly(agent);

				population.addJuvenille(agent);
				sim.addVehicle(agent);

				offspringCount++;
			}
		}
	}

	/**
  * Returns the total number of differnent offspring created 
  * within the different populations.
  */

	public int getOffspringCount() {
		return offspringCount;
	}

	/**
	 * Counts calls to logData, not simulation steps.
	 */
	private int logTime = 0;

	/**
  * Log data to disk as necessary during the run of the simulation.
  */

	private void logData() {
		// logData runs once every birthRate steps, so with birthRate 100 a CSV row is written
		// every 1,000 steps and a snapshot every 100,000 steps. The first call, with logTime 0,
		// does both.
		if (logTime % 10 == 0) {
			try {
				writeData(dataWriter);
			} catch (IOException ioe) {
				throw new RuntimeException(ioe);
			}
		}

		if (logTime % 1000 == 0) {
			savePopulation();
		}

		logTime++;
	}

	/**
  * Step the environment one unit of time into the future.
  */

	public void step() {
		// The time step is read after sim.step, so the checks below use the new step number.
		sim.step();

		// The comparison is strict: with startupTime 900 and birthRate 100, the first birth is at
		// step 1000.
		if ((sim.getTimeStep() > startupTime)
       && (sim.getTimeStep() % birthRate == 0))
			{
			// Logging comes first so each row describes the populations before this round's
			// replacement.
			logData();
			makeOffspring();
		}

		// produce new food if necessary:

		if (food.size() < foodLevel) {
			// Food is added at most one item per step, so a large shortfall takes several steps to
			// refill.
			int width = sim.getWidth();
			int height = sim.getHeight();

			Food foodSource = new Food((float)(width * Math.random()),
          (float)(height * Math.random()));

			food.add(foodSource);
			sim.addFixedObject(foodSource);
		}
	}

	public void handleCollision(Simulation sim,
         Vehicle veh1, Vehicle veh2)
	{
		// These casts require every vehicle in the simulation to be an Agent.
		Agent agent1 = (Agent)veh1;
		Agent agent2 = (Agent)veh2;

		// Predation happens only when exactly one agent is a carnivore. The energy moved is the
		// larger of reward and a quarter of the prey's energy: prey with 100 gives 25, prey with
		// 40 gives the reward of 20. The prey is then moved to a random spot.
		if (agent1.isCarnivore() && !agent2.isCarnivore()) {
			// carnivor destroys herbivore:

			float energy = Math.max(reward, agent2.getEnergy() * 0.25f);

			agent1.changeEnergy(energy);
			agent2.changeEnergy(-energy);

			// move the eaten herbivore to a new location:

			placeRandomly(agent2);

			carnivoreHerbivoreCollisions++;
		} else if (agent2.isCarnivore() && !agent1.isCarnivore()) {
			// carnivore destroys herbivore:

			float energy = Math.max(reward, agent1.getEnergy() * 0.25f);

			agent2.changeEnergy(energy);
			agent1.changeEnergy(-energy);

			// move the eaten herbivore to a new location:

			placeRandomly(agent1);

			carnivoreHerbivoreCollisions++;
		} else {
			// Two carnivores or two non-carnivores just bounce through the simulation's default
			// response, and each loses the penalty.
			sim.handleCollision(sim, veh1, veh2);

			agent1.changeEnergy(-penalty);
			agent2.changeEnergy(-penalty);

			otherCollisions++;
		}
	}

	public void handleBoundaryCollision(Simulation sim, Vehicle veh, Vector2d pos, Vector2d normal) {
		// After the default boundary response, the agent loses twice the penalty, 0.4 with the
		// default 0.2.
		sim.handleBoundaryCollision(sim, veh, pos, normal);
		((Agent)veh).changeEnergy(-2.0f * penalty);
		otherCollisions++;
	}

	public void handleCollision(Simulation sim, Vehicle veh, FixedObject obj) {
		Agent agent = (Agent)veh;

		// Only herbivores eat food. A carnivore touching food, or any agent hitting a rock, takes
		// the penalty and the default physical response.
		if (agent.isHerbivore() && (obj instanceof Food)) {
			// agent eats food:

			food.remove(obj);
			// Removing the food from both the list and the simulation lets step replace it.
			sim.removeFixedObject(obj);
			agent.changeEnergy(reward);

			herbivoreFoodCollisions++;
		} else {
			agent.changeEnergy(-penalty);
			sim.handleCollision(sim, veh, obj);

			otherCollisions++;
		}
	}

	/**
  * Extract the command-line arguments into the different
  * properties that will be used for running the simulation.
  * Arguments to environment's main.
  *
  * @param args the command line arguments
  */

	private static Map extractArgs(String[] args) {
		// Each switch takes the next argument as its value; a missing value throws
		// ArrayIndexOutOfBoundsException and a non-integer -t throws NumberFormatException, both
		// caught in main. Bare arguments are species parameter files, kept in order.
		HashMap argProps = new HashMap();
		List populationList = new ArrayList();

		argProps.put("populations", populationList);

		for (int i = 0; i < args.length; i++) {
			String arg = args[i];

			if (arg.startsWith("-")) {
				// Only the leading dash is dropped, so "--e" becomes "e" with a dash and counts as
				// an unknown switch.
				String argSwitch = arg.substring(1);

				if (argSwitch.equals("e")) {
					i++;
					argProps.put("environment", args[i]);
				} else if (argSwitch.equals("p")) {
					i++;
					argProps.put("population-file", args[i]);
				} else if (argSwitch.equals("t")) {
					i++;
					argProps.put("time", new Integer(args[i]));
				} else if (argSwitch.equals("d")) {
					i++;
					argProps.put("directory", args[i]);
				} else {
					throw new RuntimeException("Unknown switch: " + argSwitch);
				}
			} else {
				populationList.add(arg);
			}
		}

		return argProps;
	}

	/**
  * Output the usage information for this program.
  */

	private static void printUsage() {
		PrintStream out = System.out;

		out.println("usage: java " + Environment.class.getName()
     + " -e <environment-file> -p <population-file> -t <sim-duration> -d <directory> <species-params>*");
	}

	/**
  * Main program for the environment.
  *
  * @param args the command line parameters
  */

	public static void main(String[] args) throws IOException {
		Map argsMap = null;

		try {
			argsMap = extractArgs(args);
		} catch (Exception e) {
			e.printStackTrace();

			printUsage();
			// Any parse failure prints the usage and exits before argsMap is used.
			System.exit(-1);
		}

		String envFile = (String)argsMap.get("environment");
		String popFile = (String)argsMap.get("population-file");
		String dir = (String)argsMap.get("directory");
		Integer time = (Integer)argsMap.get("time");
		List populations = (List)argsMap.get("populations");

		// read environment parameters:

		Parameters envParams = new Parameters();

		// Without -e, envParams stays empty and every getParameter call falls back to its default.
		if (envFile != null) {
			System.out.println("Reading environment params from: " + envFile);

			InputStream in = new BufferedInputStream(new FileInputStream(
           envFile));

			envParams.load(in);
			in.close();
		} else {
			System.out.println("Using defaults for environment params");
		}

		if (dir != null) {
			// -d overrides any dataDirectory given in the environment file.
			envParams.setParameter("dataDirectory", dir);
		}

		// read population parameters:

		Parameters[] popParams = new Parameters[populations.size()];

		// One Parameters object per species file, in command-line order; with no files the
		// environment has no populations.
		for (int i = 0; i < popParams.length; i++) {
			String popParam = (String)populations.get(i);

			System.out.println("Reading population params from: " + popParam);

			popParams[i] = new Parameters();

			InputStream in = new BufferedInputStream(new FileInputStream(
             popParam));

			popParams[i].load(in);
			in.close();
		}

		// create environment:

		Environment env = new Environment(envParams, popParams);

		// load population if necessary:

		if (popFile != null) {
			System.out.println("Loading population from: " + popFile);

			Reader in = null;

			// The .gz suffix picks gzip decoding, matching the snapshots that savePopulation
			// writes.
			if (!popFile.endsWith(".gz")) {
				in = new InputStreamReader(
         new BufferedInputStream(
           new FileInputStream(popFile)));
			} else {
				in = new InputStreamReader(
         new GZIPInputStream(
           new BufferedInputStream(
             new FileInputStream(popFile))));
			}

			DataDecoder decoder = new DataDecoder(in);

			// Restoring replaces the constructor's populations; the species files still written to
			// the data directory describe the original species.
			env.decodePopulationGenotypes(decoder);
			decoder.close();
		}

		// print the populations:

		System.out.println();
		System.out.println(env.populations.length + " populations");

		for (int i = 0; i < env.populations.length; i++) {
			Population pop = env.populations[i];

			System.out.println(pop.size() + " '" + pop.getName() + "'");
		}

		// print the data directory:

		System.out.println();

		// Uses the same default as initFromParams so the printed path matches where files were
		// written.
		File file = new File(envParams.getParameter("dataDirectory", "data"));

		System.out.println("Output data will be stored in: " + file.getAbsolutePath());
		System.out.println();

		// run the simulation:

		int numSteps = Integer.MAX_VALUE;

		if (time != null) {
			numSteps = time.intValue();
		}

		// numSteps / 90000 is integer division, so runs under 90000 steps report 0 hours.
		System.out.println("Running Simulation for " + numSteps + " timesteps (about " + numSteps / 90000
     + " hours)");

		long start = System.currentTimeMillis();

		for (int i = 0; i < numSteps; i++) {
			env.step();

			// Progress is printed every 10,000 steps, skipping i = 0 to avoid dividing by zero.
			// With numSteps 100000, i 10000 and 60000 ms elapsed, rtime is 90000 × 60000 / 10000 =
			// 540000 ms, which prints as 0 hours.
			if (i % 10000 == 0 && i != 0) {
				long duration = System.currentTimeMillis() - start;
				long remaining = numSteps - i;
				// The product is computed in long arithmetic, since remaining times duration in
				// milliseconds can exceed the int range.
				long rtime = (remaining * duration) / i;

				System.out.println(rtime / 3600000L + " hours remaining");
			}
		}

		long end = System.currentTimeMillis();
		long duration = end - start;

		System.out.println(numSteps + " steps in " + duration + " millis");
		// Double division, so a duration of 0 ms prints Infinity rather than throwing.
		System.out.println(1000.0 * numSteps / duration + " steps per second");
		System.out.println();

		// Saves the final snapshot and closes data.csv once the loop ends.
		env.simulationFinished();

		System.out.println("Simulation finished");
	}
}
