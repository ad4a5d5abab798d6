/*
 * Picks the interface language from the JVM's default locale on each call.
 */
package com.relsib.common

import java.util.Locale

enum class AppLanguage { RU, EN }

/** Russian on a Russian system, else English. */
object UiLanguagePrefs {
    fun language() = if (Locale.getDefault().language == "ru") AppLanguage.RU else AppLanguage.EN
}
