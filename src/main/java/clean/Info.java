package clean;

/**
 * Bus event: a forecast card of the city {@code label} was dragged to top {@code value};
 * {@code enabled} true asks to settle the cards there.
 */
public class Info {
    public String label;
    public int value;
    public boolean enabled;
}
