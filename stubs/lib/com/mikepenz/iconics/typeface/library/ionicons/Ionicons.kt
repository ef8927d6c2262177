// Stand-in for the Ionicons typeface of Iconics 5 (com.mikepenz:ionicons-typeface, not served here). The font is
// Ionicons 2.0.1 (MIT) from the npm package ionicons@2.0.1, at src/main/res/font/ionicons.ttf; the code points
// are those of its css/ionicons.css. Only the icons the project names are listed.
package com.mikepenz.iconics.typeface.library.ionicons

import com.ixlenor.fawholesale.R
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.ITypeface
import java.util.LinkedList

object Ionicons : ITypeface {
    override val fontRes: Int
        get() = R.font.ionicons

    override val characters: Map<String, Char> by lazy {
        Icon.values().associate { it.name to it.character }
    }

    override val mappingPrefix: String
        get() = "ion"

    override val fontName: String
        get() = "Ionicons"

    override val version: String
        get() = "2.0.1"

    /**
     * Counts only the icons listed in Icon below, so it is lower than the count the Iconics
     * typeface gives for the whole font.
     */
    override val iconCount: Int
        get() = characters.size

    override val icons: List<String>
        get() = characters.keys.toCollection(LinkedList())

    override val author: String
        get() = "Ben Sperry"

    override val url: String
        get() = "http://ionicons.com/"

    override val description: String
        get() = "Ionicons: the premium icon font for Ionic Framework."

    override val license: String
        get() = "MIT License"

    override val licenseUrl: String
        get() = "https://github.com/driftyco/ionicons/blob/master/LICENSE"

    /**
     * As in Iconics, Icon.valueOf throws IllegalArgumentException for a name outside the enum, and
     * the enum here lists fewer icons than the font has, so a key that the full typeface resolves
     * can throw here.
     */
    override fun getIcon(key: String): IIcon = Icon.valueOf(key)

    enum class Icon constructor(override val character: Char) : IIcon {
        ion_android_add('\uf2c7'),
        ion_android_arrow_back('\uf2ca'),
        ion_android_call('\uf2d2'),
        ion_android_checkbox('\uf374'),
        ion_android_close('\uf2d7'),
        ion_android_delete('\uf37f'),
        ion_android_globe('\uf38c'),
        ion_android_image('\uf2e4'),
        ion_android_mail('\uf2eb'),
        ion_android_refresh('\uf3a8'),
        ion_android_remove_circle('\uf3a9'),
        ion_android_sad('\uf3ab'),
        ion_arrow_down_b('\uf104'),
        ion_arrow_right_b('\uf10a'),
        ion_bag('\uf110'),
        ion_card('\uf119'),
        ion_chatbubbles('\uf11f'),
        ion_checkmark_circled('\uf120'),
        ion_close_round('\uf129'),
        ion_document_text('\uf12e'),
        ion_happy('\uf31c'),
        ion_heart('\uf141'),
        ion_information_circled('\uf149'),
        ion_ios_arrow_back('\uf3cf'),
        ion_ios_arrow_down('\uf3d0'),
        ion_ios_arrow_forward('\uf3d1'),
        ion_ios_arrow_right('\uf3d3'),
        ion_ios_close('\uf406'),
        ion_ios_close_outline('\uf405'),
        ion_ios_compose('\uf418'),
        ion_ios_information('\uf44d'),
        ion_ios_person('\uf47e'),
        ion_ios_search_strong('\uf4a4'),
        ion_ios_unlocked('\uf4c9'),
        ion_location('\uf1ff'),
        ion_minus('\uf209'),
        ion_minus_circled('\uf207'),
        ion_navigate('\uf2a3'),
        ion_plus('\uf218'),
        ion_record('\uf21b'),
        ion_share('\uf220'),
        ion_social_usd('\uf353');

        override val typeface: ITypeface by lazy { Ionicons }
    }
}
