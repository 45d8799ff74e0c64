/*
 * Holds only ConditionType, an interface that declares no methods.
 */
package clean;

/**
 * Weather conditions; DynamicWeatherView keeps a field of the nested type.
 */
public class WeatherCondition {
    public interface ConditionType {
    }
}
