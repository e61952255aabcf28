/*
 * Checks three behaviours of Agent: ordering by fitness, what a population's child inherits, and
 * the age counter advanced by simulation steps. Every agent comes from newAgent, a carnivore-only
 * agent on a fixed genotype whose energy starts at the value given.
 */
package proj1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import proj1.evol.Population;
import proj1.simulator.Color;
import proj1.simulator.Simulation;

public class AgentTest {

    private Agent newAgent(float energy) {
        Agent agent = new Agent(new AgentGenotype(2, (float) Math.PI, 1, 64, 0, 10), true, false);
        agent.changeEnergy(energy);
        return agent;
    }

    @Test
    public void fitterAgentsSortFirst() {
        List agents = new ArrayList();
        Agent weak = newAgent(-3), strong = newAgent(5), middle = newAgent(1);
        agents.add(weak);
        agents.add(strong);
        agents.add(middle);
        // compareTo puts higher energy first, so the expected order is 5, 1, -3.
        Collections.sort(agents);
        assertEquals(strong, agents.get(0));
        assertEquals(middle, agents.get(1));
        assertEquals(weak, agents.get(2));
    }

    @Test
    public void childrenKeepTheDietAndColourAroundANewGenotype() {
        Population population = new Population("hunters", 1.0, 1.0);
        for (int i = 0; i < 3; i++) {
            Agent agent = newAgent(i);
            agent.setColor(Color.red);
            population.add(agent);
        }
        // Every possible parent is a red carnivore, so the child must be one too; its genotype
        // must be a new object, not any parent's.
        Agent child = (Agent) population.makeChild();
        assertTrue(child.isCarnivore() && !child.isHerbivore());
        assertEquals(Color.red, child.getColor());
        for (int i = 0; i < population.size(); i++) {
            assertNotSame(population.get(i).getGenotype(), child.getGenotype());
        }
    }

    @Test
    public void ageCountsTheStepsLived() {
        Simulation sim = new Simulation(200, 200);
        Agent agent = newAgent(0);
        agent.getPosition().set(100, 100);
        sim.addVehicle(agent);
        for (int i = 0; i < 3; i++) {
            sim.step();
        }
        // Agent.update adds one per call, so 3 is expected when the simulation updates each
        // vehicle once per step.
        assertEquals(3, agent.getAge());
    }
}
