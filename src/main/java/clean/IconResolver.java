/*
 * Pure lookup with no state: one switch turns a condition code into a scene code.
 */
package clean;

/**
 * Maps a weather condition code to the code of the WeatherType scene that shows it: 3 storm,
 * 13 snow, 5 rain, 0 wind and dust, 19 fog, 23 cloudy, 31 clear. Each scene code maps to itself,
 * so a code resolved twice keeps its scene.
 */
public class IconResolver {
    /**
     * Any code in no case falls to default and gives 31, including negative codes and unlisted
     * ones such as 25 or 32; for example, 12 is in the rain group and gives 5.
     */
    public static int resolveCode(int code) {
        switch (code) {
            case 1: case 2: case 3: case 4: case 37: case 38: case 39: case 45: case 47:
                return 3;
            case 7: case 13: case 14: case 15: case 16: case 18: case 41: case 42: case 43: case 46:
                return 13;
            case 5: case 6: case 8: case 9: case 10: case 11: case 12: case 17: case 35: case 40:
                return 5;
            case 0: case 24:
                return 0;
            case 19: case 20: case 21: case 22:
                return 19;
            case 23: case 26: case 27: case 28: case 29: case 30: case 44:
                return 23;
            default:
                return 31;
        }
    }
}
