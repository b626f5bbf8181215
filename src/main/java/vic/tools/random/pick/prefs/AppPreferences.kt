/*
 * Exposes persisted settings as typed properties, each delegated to its own PreferenceDelegate.
 * The delegate reads or writes SharedPreferences on every access, with no caching in this class.
 * It picks the storage type from the runtime type of the default, so each property must stay a
 * Long, String, Int, Boolean or Float. Instances built from any Context see the same stored
 * values, because storage is looked up by key name.
 */
package vic.tools.random.pick.prefs

import android.content.Context

class AppPreferences(context: Context) {
    /**
     * Renaming a key string abandons the value stored under the old key and falls back to the
     * default. Changing a property's type makes the typed SharedPreferences getter throw
     * ClassCastException on a value that is already stored.
     */
    var sLastBackupTime: Long by PreferenceDelegate("KEY_LAST_BACKUP_TIME", 0L, context)
    var sADShowCount: Int by PreferenceDelegate("KEY_AD_SHOW_COUNT", 0, context)
    var sADDateLimit: String by PreferenceDelegate("KEY_AD_DATE_LIMIT", "", context)

    /**
     * The defaults give a range of 1 to 1000. Nothing here keeps minValue at or below maxValue,
     * since each is written independently.
     */
    var minValue: Int by PreferenceDelegate("KEY_RANDOM_NUM_MIN_VALUE", 1, context)
    var maxValue: Int by PreferenceDelegate("KEY_RANDOM_NUM_MAX_VALUE", 1000, context)
    var targetCountValue: Int by PreferenceDelegate("KEY_TARGET_COUNT_VALUE", 1, context)
    var numberIsRepeat: Boolean by PreferenceDelegate("KEY_IS_REPEAT_VALUE", true, context)

    var listDataPositionID: Int by PreferenceDelegate("KEY_LIST_POSITION_VALUE", 1, context)
    var listDrawRepeat: Boolean by PreferenceDelegate("KEY_LIST_DRAW_IS_REPEAT_VALUE", false, context)

    var diceCountValue: Int by PreferenceDelegate("KEY_DICE_COUNT_VALUE", 1, context)
    var diceBluffingMode: Boolean by PreferenceDelegate("KEY_DICE_BLUFFING_MODE_VALUE", false, context)

    var listGroupCountValue: Int by PreferenceDelegate("KEY_LIST_GROUP_COUNT_VALUE", 1, context)
    /**
     * The default 0 equals the colorValue of ThemeColor.ORIGINAL_COLOR.
     */
    var themeColorValue: Int by PreferenceDelegate("KEY_THEME_COLOR_VALUE", 0, context)
    var listOrderSampleCountValue: Int by PreferenceDelegate("KEY_LIST_ORDER_SAMPLE_COUNT_VALUE", 1, context)

    var doubleListDataPositionOneID: Int by PreferenceDelegate("KEY_DOUBLE_LIST_DRAW_ONE_POSITION_VALUE", 1, context)
    var doubleListDataPositionTwoID: Int by PreferenceDelegate("KEY_DOUBLE_LIST_DRAW_TWO_POSITION_VALUE", 1, context)
    var listGroupFullyAllocated: Boolean by PreferenceDelegate("KEY_LIST_GROUP_FULLY_ALLOCATED_VALUE", true, context)

    var quickDrawTotalCountValue: Int by PreferenceDelegate("KEY_QUICK_DRAW_TOTAL_COUNT_VALUE", 10, context)
    var quickDrawNumTargetValue: Int by PreferenceDelegate("KEY_QUICK_DRAW_NUMBER_TARGET_VALUE", 2, context)
    var languageValue: String by PreferenceDelegate("KEY_LANGUAGE_VALUE", "", context)

    var doubleListFullyAllocated: Boolean by PreferenceDelegate("KEY_DOUBLE_LIST_DRAW_ALLOCATED_VALUE", false, context)
    var qAndAListOneID: Int by PreferenceDelegate("Q_AND_A_DRAW_ONE_POSITION_VALUE", 1, context)
    var qAndAListTwoID: Int by PreferenceDelegate("Q_AND_A_DRAW_TWO_POSITION_VALUE", 1, context)
}
