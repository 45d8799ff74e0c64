package clean;

/**
 * Bus event with no data: a chart drew a frame of its reveal.
 */
public class ChartDrawnEvent {
}
