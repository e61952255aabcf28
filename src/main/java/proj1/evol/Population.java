package proj1.evol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A population of an arbitrary set of entities, split into adults and
 * juvenilles. Only adults take part in selection.
 */
public class Population {

  // fields
  private List adults = new ArrayList();
  private List juvenilles = new ArrayList();
  private String name = null;
  private double mutationRate = 0.5, recombinationRate = 0.5;

  /**
   * Creates an empty population with the given name and rates.
   */
  public Population(String name, double mutationRate, double recombinationRate) {
    this.name = name;
    this.mutationRate = mutationRate;
    this.recombinationRate = recombinationRate;
  }

  /**
   * Returns name of population.
   */
  public String getName() {
    return name;
  }

  /**
   * Returns mutation rate.
   */
  public double getMutationRate() {
    return mutationRate;
  }

  /**
   * Returns recombination rate.
   */
  public double getRecombinationRate() {
    return recombinationRate;
  }

  /**
   * Returns the size of the population.
   */
  public int size() {
    return adults.size() + juvenilles.size();
  }

  /**
   * Gets the nth Phenotype of the population.
   */
  public Phenotype get(int i) {
    // Indices below adults.size() address adults and the rest address juvenilles, so the valid
    // range is 0 to size() - 1.
    if (i < adults.size()) {
      return (Phenotype) adults.get(i);
    } else {
      return (Phenotype) juvenilles.get(i - adults.size());
    }
  }

  /**
   * Adds an individual to the population.
   */
  public void add(Phenotype individual) {
    adults.add(individual);
  }

  /**
   * Add an individual to the juvenille list of the population.
   */
  public void addJuvenille(Phenotype juvenille) {
    juvenilles.add(juvenille);
  }

  /**
   * Adds all the juvenilles to the adult list.
   */
  public void promoteJuvenilles() {
    // Juvenilles become visible to selection, averages and remove() only after this call.
    adults.addAll(juvenilles);
    juvenilles.clear();
  }

  /**
   * Kills an individual, so he is ignored from the gene pool
   */
  public void remove(Phenotype individual) {
    // Only the adult list is searched, so a juvenille that has not yet been promoted cannot be
    // removed here.
    adults.remove(individual);
  }

  /**
   * Selects two parents based on rank, then generates a child by either
   * recombining the two parents or copying the first one, followed by an
   * optional mutation. The child phenotype is created by the first parent's
   * make().
   */
  public Phenotype makeChild() {

    // select two parents
    Phenotype parent0 = selectRankBased();
    // Both draws are independent, so the same adult may be chosen as both parents.
    Phenotype parent1 = selectRankBased();

    // get their gene pools to work from
    Genotype parentGenotype0 = parent0.getGenotype();
    Genotype parentGenotype1 = parent1.getGenotype();

    // now breed!
    Genotype childGenotype = parentGenotype0.make();

    // recombine or copy this entity?
    if (Math.random() < recombinationRate) {
      // With a recombination rate of 0.5 about half of the children are recombined and the rest
      // are copies of parent0.
      childGenotype.recombine(parentGenotype0, parentGenotype1);
    } else {
      childGenotype.copy(parentGenotype0);
    }

    // Mutation is decided independently of the recombine or copy choice, so a recombined child can
    // also be mutated.
    if (Math.random() < mutationRate) {
      childGenotype.mutate();
    }

    // with fresh genes, create and return a new offspring!
    return parent0.make(childGenotype);
  }

  /**
   * Calculates the average fitness of the adults.
   */
  public float calculateAverageFitness() {
    float sum = 0;
    for (int i = 0; i < adults.size(); i++) {
      Phenotype individ = (Phenotype) adults.get(i);
      float fitness = individ.getFitness();
      sum += fitness;
    }
    // With no adults this is 0 / 0 in float arithmetic and returns NaN.
    return sum / adults.size();
  }

  /**
   * Calculates the average age of the adults.
   */
  public int calculateAverageAge() {
    int sum = 0;
    for (int i = 0; i < adults.size(); i++) {
      Phenotype individ = (Phenotype) adults.get(i);
      int age = individ.getAge();
      sum += age;
    }
    // Integer division truncates, so ages 1, 2 and 2 average to 1; with no adults this throws
    // ArithmeticException.
    return sum / adults.size();
  }

  /**
   * Gets the worst fitness.
   */
  public float getWorstFitness() {
    return selectWorst().getFitness();
  }

  /**
   * Gets the best fitness.
   */
  public float getBestFitness() {
    return selectBest().getFitness();
  }

  /**
   * Select the individual with the worst fitness.
   */
  public Phenotype selectWorst() {
    // Ties keep the first adult found, and this returns null when there are no adults.
    float worstFitness = Float.MAX_VALUE;
    Phenotype worst = null;
    for (int i = 0; i < adults.size(); i++) {
      Phenotype individ = (Phenotype) adults.get(i);
      float fitness = individ.getFitness();
      if (fitness < worstFitness) {
        worstFitness = fitness;
        worst = individ;
      }
    }
    return worst;
  }

  /**
   * Select the individual with the best fitness.
   */
  public Phenotype selectBest() {
    // Starts at the most negative float so that any finite fitness replaces it; returns null when
    // there are no adults.
    float bestFitness = -Float.MAX_VALUE;
    Phenotype best = null;
    for (int i = 0; i < adults.size(); i++) {
      Phenotype individ = (Phenotype) adults.get(i);
      float fitness = individ.getFitness();
      if (fitness > bestFitness) {
        bestFitness = fitness;
        best = individ;
      }
    }
    return best;
  }

  /**
   * Select a random individual from the adults only.
   */
  public Phenotype selectRandom() {
    if (adults.size() == 0) {
      return null;
    } else {
      // Math.random() is below 1, so the index stays in 0 to size() - 1, and get() resolves it to
      // the adult list.
      int index = (int) (Math.random() * adults.size());
      return get(index);
    }
  }

  /**
   * Selects an individual based on rank. The adults are sorted by their
   * natural ordering and an index is drawn from the square of a uniform random
   * number, so individuals near the front of the sorted list are chosen more
   * often.
   */
  public Phenotype selectRankBased() {
    // Sorting reorders the adult list in place, so index-based get() calls see a different order
    // after every selection.
    Collections.sort(adults);
    double r = Math.random();
    // Squaring r biases toward the front: with 10 adults, index 0 is drawn whenever r is below
    // about 0.316, roughly 32% of the time, against 10% for uniform selection.
    int index = (int) (r * r * adults.size());
    return get(index);
  }

  /**
   * A roulette wheel selection function. Returns a randomly selected adult with
   * probability proportional to its fitness minus the minimum fitness of the
   * adults. Two linear passes through the adults are required: one to find the
   * total and minimum fitness, and one to walk along the accumulated fitness
   * until a random threshold is reached.
   */
  public Phenotype selectScaledRoulette() {

    // calculate total sum fitness and record minimum fitness
    float minimumFitness = Float.MAX_VALUE;
    float sum = 0;
    for (int i = 0; i < adults.size(); i++) {
      Phenotype individ = (Phenotype) adults.get(i);
      float fitness = individ.getFitness();
      minimumFitness = Math.min(minimumFitness, fitness);
      sum += fitness;
    }

    // subtract off a scaling factor that gives lower fitness organisms smaller
    // chance
    sum -= adults.size() * minimumFitness;

    // where in the roulette are we going to stop at?
    float threshold = (float) (Math.random() * sum);

    // go down the list, until we exceed this threshold
    sum = 0;
    for (int i = 0; i < adults.size(); i++) {
      Phenotype individ = (Phenotype) adults.get(i);
      float fitness = individ.getFitness() - minimumFitness;
      sum += fitness;

      // this is it!
      if (sum >= threshold) {
        return individ;
      }
    }

    // this should never happen, use random selection instead to make things
    // safe.
    return selectRandom();
  }
}
