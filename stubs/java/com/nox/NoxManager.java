// Stand-in for the Nox update SDK under the name Home imports (the entry is g): no update.
package com.nox;

public class NoxManager {
    public static void check() {
        g.a();
    }
}
