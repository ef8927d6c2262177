package com.ixlenor.falibrary.utils

import java.util.Locale

/**
 * A language the app can show: its locale, the name in the picker, and the ML Kit target code the
 * English texts are translated into.
 */
class TLanguageItem(val locale: Locale, val title: String) {
    val translateLanguage: String
        get() = locale.language

    /** Shown before switching to a language whose translation pack is not on the device yet. */
    val changeTip: String
        get() = "$title texts are translated on the device. The language pack downloads over Wi-Fi; until then texts stay in English."

    companion object {
        fun supportLanguages(): List<TLanguageItem> = listOf(
            TLanguageItem(Locale.ENGLISH, "English"),
            TLanguageItem(Locale.FRENCH, "Français"),
            TLanguageItem(Locale("es"), "Español"),
            TLanguageItem(Locale.GERMAN, "Deutsch"),
            TLanguageItem(Locale("pt"), "Português"),
            TLanguageItem(Locale("ar"), "العربية"),
        )

        fun isSupported(locale: Locale): Boolean = supportLanguages().any { it.translateLanguage == locale.language }

        /** The supported item of the locale's language, else an item for the locale itself. */
        fun fromLocale(locale: Locale): TLanguageItem =
            supportLanguages().firstOrNull { it.translateLanguage == locale.language }
                ?: TLanguageItem(locale, locale.getDisplayLanguage(locale))
    }
}
