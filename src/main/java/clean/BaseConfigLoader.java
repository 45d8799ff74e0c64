/*
 * Subclasses implement load; getData calls it on first use and keeps the result, though a null
 * result makes the next call load again.
 */
package clean;

/**
 * Loads one set of remote-config values on first use and keeps it.
 */
public abstract class BaseConfigLoader {
    private ConfigData data;

    public abstract ConfigData load();

    public ConfigData getData() {
        if (data == null) {
            data = load();
        }
        return data;
    }
}
