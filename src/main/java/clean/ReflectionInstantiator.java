/*
 * Builds clz through its no-argument constructor and passes any reflective failure to the caller.
 */
package clean;

public class ReflectionInstantiator {
    public static Object instantiate(Class clz) throws Exception {
        return clz.getDeclaredConstructor().newInstance();
    }
}
