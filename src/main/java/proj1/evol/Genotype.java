package proj1.evol;

/**
 * General purpose interface for representing a changable genotype of an entity
 * in the population. Implementers must provide three evolutionary operations:
 * copy, mutate, and recombine.
 */
public interface Genotype {

  /**
   * Creates a new genotype of the same kind as this one.
   * 
   * @return a new Genotype that is an instance of the same object's class.
   */
  public Genotype make();

  /**
   * Makes a copy of a parent's entity.
   */
  public void copy(Genotype genotype); // variation type 1

  /**
   * Mutates an entity.
   */
  public void mutate(); // variation type 2

  /**
   * Creates an entity that is the result of recombining two parents.
   */
  public void recombine(Genotype parent0, Genotype parent1); // variation type
                                                             // 3

}
