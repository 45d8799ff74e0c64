// Stand-in for the crash SDK's built report (cannot be had): the bytes of a zip file.
package clean;

public class CrashReport {
    public final byte[] data;

    CrashReport(byte[] data) {
        this.data = data;
    }
}
