/*
 * Variant of ZieglerTreppNH3H2O that takes mass fractions: isMolarFraction reports false, and
 * composition updates are converted to a mole fraction before the mixture is recomputed.
 */
package syviDex.model;

import syviDex.CTPbibSubstance;

public class ZieglerTreppNH3H2O_mass extends ZieglerTreppNH3H2O {

    public ZieglerTreppNH3H2O_mass() {
    }

    public ZieglerTreppNH3H2O_mass(CTPbibSubstance tbs) {
        super(tbs);
        name = "ZieglerTreppNH3H2O_mass";
        init();
    }

    public String getType() {
        return "ZieglerTreppNH3H2O_mass";
    }

    public String getClassDescription() {
        return "Système NH3-H2O modèle Ziegler & Trepp, 1984, fractions massiques";
    }

    public boolean isMolarFraction() {
        return false;
    }

    public void updateComp(String[] comp, double[] fract_mass) {

        // Only fract_mass[0] is read; it is converted by molFraction and set before calcMixProps
        // so the recalculation uses the new composition.
        setZmel(molFraction(fract_mass[0]));
        calcMixProps();

    }

}
