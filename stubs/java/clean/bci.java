package clean;

/** Stand-in for the Kuaishou ad SDK's ad image: a() url, b() valid. */
public interface bci {
    String a();

    boolean b();
}
