/*
 * Refresh contract; in LocationWeatherUpdater, force true skips the interval check.
 */
package clean;

public interface LocationRefresher {
    void refresh(boolean force);
}
