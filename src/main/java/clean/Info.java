/*
 * Plain public fields with no checks: the sender fills them and the subscriber reads them as they
 * were sent.
 */
package clean;

/**
 * Bus event: a forecast card of the city {@code cityId} was dragged to top {@code top};
 * {@code settle} true asks to settle the cards there.
 */
public class Info {
    public String cityId;
    public int top;
    public boolean settle;
}
