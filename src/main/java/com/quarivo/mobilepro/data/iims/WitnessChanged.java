/*
 * Declares an empty class, WitnessChanged, with no fields or methods.
 */
package com.quarivo.mobilepro.data.iims;

public class WitnessChanged {
}
