/*
 * Holds sixteen fixed java.util.Locale values in a companion object. Each value sits in a private
 * constant and is exposed through a read-only getter with the same name in lower case.
 * LocaleProvider reads these getters to build its ordered locale array.
 */
package vic.tools.random.pick.config

import java.util.Locale

class LocaleConfig {
    companion object {
        private val TAIWAN: Locale = Locale.TAIWAN
        private val CHINA: Locale = Locale.CHINA
        private val ENGLISH: Locale = Locale.ENGLISH
        private val KOREA: Locale = Locale.KOREA
        private val JAPAN: Locale = Locale.JAPAN
        private val GERMANY: Locale = Locale.GERMANY
        /**
         * Locales with no java.util.Locale constant are built here from a language code and a
         * country code. They are created once with the companion, so every getter call returns the
         * same instance.
         */
        private val VIETNAM: Locale = Locale("vi", "VN")
        private val INDONESIA: Locale = Locale("in", "ID")
        private val THAILAND: Locale = Locale("th", "TH")
        private val INDIA: Locale = Locale("hi", "IN")
        private val RUSSIA: Locale = Locale("ru", "RU")
        private val BRAZIL: Locale = Locale("pt", "BR")
        private val SPAIN: Locale = Locale("es", "ES")
        private val FRANCE: Locale = Locale.FRANCE
        private val ITALY: Locale = Locale.ITALY
        private val PHILIPPINES: Locale = Locale("tl", "PH")

        val taiwan: Locale get() = TAIWAN
        val china: Locale get() = CHINA
        val english: Locale get() = ENGLISH
        val korea: Locale get() = KOREA
        val japan: Locale get() = JAPAN
        val germany: Locale get() = GERMANY
        val vietnam: Locale get() = VIETNAM
        val indonesia: Locale get() = INDONESIA
        val thailand: Locale get() = THAILAND
        val india: Locale get() = INDIA
        val russia: Locale get() = RUSSIA
        val brazil: Locale get() = BRAZIL
        val spain: Locale get() = SPAIN
        val france: Locale get() = FRANCE
        val italy: Locale get() = ITALY
        val philippines: Locale get() = PHILIPPINES
    }
}
