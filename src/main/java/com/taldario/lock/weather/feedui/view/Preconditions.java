/*
 * Static argument guards that throw IllegalArgumentException with a message naming the bad value,
 * and return silently on valid input.
 */
package com.taldario.lock.weather.feedui.view;

/**
 * Argument checks of CircularProgressDrawable.Builder; each throws IllegalArgumentException.
 */
class Preconditions {

    static void checkColors(int[] colors) {
        // Rejects both a null array and an empty one.
        if (colors == null || colors.length == 0) {
            throw new IllegalArgumentException("You must provide at least 1 color");
        }
    }

    static void checkAngle(int angle) {
        // The valid range is 0 to 360, both ends included.
        if (angle < 0 || angle > 360) {
            throw new IllegalArgumentException("Illegal angle " + angle + ": must be >=0 and <= 360");
        }
    }

    static void checkPositiveOrZero(float number, String name) {
        // Zero passes, even though the message says "positive".
        if (number < 0) {
            throw new IllegalArgumentException(name + " " + number + " must be positive");
        }
    }

    static void checkSpeed(float speed) {
        // Zero is rejected here, unlike in checkPositiveOrZero.
        if (speed <= 0f) {
            throw new IllegalArgumentException("Speed must be > 0");
        }
    }
}
