// Stand-in for an obfuscated class of the network library (cannot be had): the same TLS
// client-session cache as A24, for SDK < 19.
package org;

public class A17 extends A24 {
}
