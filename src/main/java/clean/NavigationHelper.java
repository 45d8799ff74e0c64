/*
 * Built eagerly when the class loads, so getInstance needs no lock and always returns one object.
 */
package clean;

/**
 * The app's one activity navigator of the ActivityNavigator family, shared through getInstance.
 */
public class NavigationHelper extends DefaultActivityNavigator {
    private static final NavigationHelper INSTANCE = new NavigationHelper();

    public static NavigationHelper getInstance() {
        return INSTANCE;
    }
}
