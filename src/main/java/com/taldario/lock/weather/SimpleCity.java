/*
 * A CityLocation made from an id and a name, with no behavior of its own.
 */
package com.taldario.lock.weather;

public class SimpleCity extends CityLocation {

    public SimpleCity(String id, String name) {
        super(id, name);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
