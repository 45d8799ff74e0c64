package clean;

/**
 * Bus event with no data: a city was added from the city search.
 */
public class Marker {
}
