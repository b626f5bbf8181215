/*
 * Builds the ordered list of supported locales from LocaleConfig, and picks a numeric threshold
 * from the flags held in SessionState.
 */
package vic.tools.random.pick.config

import java.util.Locale

class LocaleProvider {
    companion object {
        fun getLocales(): Array<Locale?> {
            // A new sixteen-slot array is created on each call and every slot is filled, so no
            // entry is null despite the nullable element type. The index of each locale is fixed
            // by these assignments, so reordering them changes what a given index means.
            return arrayOfNulls<Locale?>(16).apply {
                this[0] = LocaleConfig.taiwan
                this[1] = LocaleConfig.china
                this[2] = LocaleConfig.english
                this[3] = LocaleConfig.korea
                this[4] = LocaleConfig.japan
                this[5] = LocaleConfig.germany
                this[6] = LocaleConfig.vietnam
                this[7] = LocaleConfig.indonesia
                this[8] = LocaleConfig.thailand
                this[9] = LocaleConfig.india
                this[10] = LocaleConfig.russia
                this[11] = LocaleConfig.brazil
                this[12] = LocaleConfig.spain
                this[13] = LocaleConfig.france
                this[14] = LocaleConfig.italy
                this[15] = LocaleConfig.philippines
            }
        }

        /**
         * The flags are read on every call, so the result follows later changes to SessionState.
         * After SessionState.clear() all flags are false and this returns 100.
         */
        fun getThreshold(): Int {
            // 50 only while the first flag is set and the third is not
            return if (!SessionState.thirdFlag && SessionState.firstFlag) {
                50
            } else {
                100
            }
        }
    }
}
