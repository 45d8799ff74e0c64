/*
 * Unit lookup sets keyed by upper-case ISO codes; every Fahrenheit country is also in the mph set,
 * which adds GB and MM.
 */
package clean;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** ISO country codes: where Fahrenheit is the usual unit, and where miles per hour is. */
public class CountryCodes {
    public static final Set<String> fahrenheitCountries = new HashSet<>(Arrays.asList(
            "US", "BS", "BZ", "KY", "PW", "LR", "FM", "MH"));
    public static final Set<String> mphCountries = new HashSet<>(Arrays.asList(
            "US", "GB", "LR", "MM", "BS", "BZ", "KY", "PW", "FM", "MH"));
}
