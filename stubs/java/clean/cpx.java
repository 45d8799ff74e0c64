package clean;

/** Stand-in for the mediation ad SDK's source error: a code (field a) and a message. */
public class cpx {
    public final String a;
    public final String b;

    public cpx(String code, String message) {
        this.a = code;
        this.b = message;
    }
}
