package clean;

/**
 * The app's key, a salt for the network cache's file names.
 */
public class AppInfo2 {
    public static String getAppKey() {
        return AppInfo.getContext().getPackageName();
    }
}
