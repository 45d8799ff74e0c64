/*
 * Returns a new instance of the class, or null after instantiation throws and its stack trace is
 * printed.
 */
package clean;

public class ReflectionUtils {

    public static <T> T newInstance(final Class clz){
        try {
            return (T)ReflectionInstantiator.instantiate(clz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
