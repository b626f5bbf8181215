/*
 * Enumerates six theme colours, each with a fixed integer code from 0 to 5.
 */
package vic.tools.random.pick.config

enum class ThemeColor(val colorValue: Int) {
    ORIGINAL_COLOR(0),
    DEEP_BLUE_COLOR(1),
    DEEP_GREEN_COLOR(2),
    LIME_GREEN_COLOR(3),
    DEEP_ORANGE_COLOR(4),
    DEEP_GRAY_COLOR(5),
}
