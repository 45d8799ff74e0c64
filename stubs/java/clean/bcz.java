package clean;

/** Stand-in for the Kuaishou ad SDK's ad scene (request) of one position id. */
public class bcz {
    public final long posId;

    public bcz(long posId) {
        this.posId = posId;
    }
}
