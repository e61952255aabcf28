package proj1.evol;

/**
 * General purpose interface for representing a particular entity in the
 * population.
 */
public interface Phenotype extends Comparable {

  public Genotype getGenotype();

  public float getFitness();

  public int getAge();

  /**
   * Unlike Genotype.make, this builds the phenotype around the given genotype rather than a blank
   * one.
   */
  public Phenotype make(Genotype genotype);// creates a phenotype for the genotype
}
