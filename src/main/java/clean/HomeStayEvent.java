/*
 * Empty marker event posted on the bus when the home stay timer fires.
 */
package clean;

public class HomeStayEvent {
}
