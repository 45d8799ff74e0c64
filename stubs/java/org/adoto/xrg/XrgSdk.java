// Stand-in for the XRG analytics SDK under the name Home imports (the entry is b): logged.
package org.adoto.xrg;

public class XrgSdk {
    public static void activate() {
        b.a();
    }
}
