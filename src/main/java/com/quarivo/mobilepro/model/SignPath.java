/*
 * Signature drawing stored as a list of strokes, created empty so strokes can be added at once.
 */
package com.quarivo.mobilepro.model;

import java.util.ArrayList;

public class SignPath {
        public ArrayList<SignPathStroke> strokes;

        public SignPath() {
            strokes = new ArrayList<>();
        }
}
