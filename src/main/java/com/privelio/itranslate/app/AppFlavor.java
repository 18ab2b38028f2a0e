/*
 * Exposes one constant that selects ITRANSLATEVOICE out of the two Flavor values.
 */
package com.privelio.itranslate.app;

public class AppFlavor {
    public static final Flavor currentFlavor = Flavor.ITRANSLATEVOICE;

    public enum Flavor {ITRANSLATE, ITRANSLATEVOICE}
}
