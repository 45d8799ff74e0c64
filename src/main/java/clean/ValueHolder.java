/*
 * Immutable: value is fixed at construction and read directly by subscribers.
 */
package clean;

/**
 * Bus event carrying one number (2: a chart's move animation ended).
 */
public class ValueHolder {
    public final int value;

    public ValueHolder(int value) {
        this.value = value;
    }
}
