package syviDex;

/**
 * Thrown when a saturation calculation is requested for a single phase state
 */

public class MonoPhaseException extends Exception {

  private static final long serialVersionUID = 1L;
  // attributes
  private String calcType;
  
  
  // Constructor
  public MonoPhaseException(String calcType) {
    // calcType names the requested calculation and is only read by toString.
    this.calcType = calcType;
  }

  // toString method
  public String toString() {
    return "the calcType is single phase for calculation " + this.calcType;
  }
}
