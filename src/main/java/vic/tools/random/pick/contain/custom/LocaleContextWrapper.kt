/*
 * Builds a context whose resources use a chosen locale. From Android N on, it sets the locale on
 * the configuration, makes it the default locale list and wraps a new configuration context.
 * Before N, it updates the existing resources in place and wraps the context it was given. Any
 * exception is printed, and a wrapper is still returned.
 */
package vic.tools.random.pick.contain.custom

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.LocaleList
import java.util.Locale

class LocaleContextWrapper(base: Context?) : ContextWrapper(base) {
    companion object {
        fun wrap(context: Context, newLocale: Locale): LocaleContextWrapper {
            val res = context.resources
            val configuration = res.configuration
            var localized = context

            try {
                // Setting locale
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    configuration.setLocale(newLocale)
                    val localeList = LocaleList(newLocale)
                    LocaleList.setDefault(localeList)
                    configuration.setLocales(localeList)
                    localized = context.createConfigurationContext(configuration)
                } else {
                    val deviceConfiguration = context.resources.configuration
                    // Works on a copy of the device configuration, then applies it to the shared
                    // resources.
                    val config = Configuration(deviceConfiguration)
                    Locale.setDefault(newLocale)
                    config.setLocale(newLocale)
                    res.updateConfiguration(config, res.displayMetrics)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Wraps the localized context (from N on), else the context that was passed in.
            return LocaleContextWrapper(localized)
        }
    }
}
