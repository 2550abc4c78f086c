/*
 * One signature stroke: boxed start and finish coordinates, plus move coordinates kept in two
 * lists created empty.
 */
package com.quarivo.mobilepro.model;

import java.util.ArrayList;

public class SignPathStroke{
        public Float startX;
        public Float startY;
        public Float finishX;
        public Float finishY;

        public ArrayList<Float> moveX;
        public ArrayList<Float> moveY;

        public SignPathStroke() {
            moveX = new ArrayList<>();
            moveY = new ArrayList<>();
        }
}
