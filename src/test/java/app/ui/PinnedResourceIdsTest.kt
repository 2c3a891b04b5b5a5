package app.ui

import com.rallerex.vyprvpn.apr.R
import org.junit.Assert.assertEquals
import org.junit.Test
import ui.resources.ColorRes
import ui.resources.DimenRes

/** The ids the code hard-codes are the ids the resources get (res/values/public.xml). */
class PinnedResourceIdsTest {
    /** Names of the holders that the served libraries no longer define, or that no code reads. */
    private val notDefined = setOf(
        "abc_allow_stacked_button_bar", "open_sans_condensed_bold",
        "mtrl_bottom_nav_colored_item_tint", "mtrl_bottom_nav_colored_ripple_color", "mtrl_bottom_nav_item_tint",
        "mtrl_bottom_nav_ripple_color", "mtrl_chip_ripple_color", "mtrl_extended_fab_bg_color_selector",
        "mtrl_extended_fab_ripple_color", "mtrl_extended_fab_text_color_selector")

    @Test
    fun holdersAgreeWithR() {
        for ((holder, r) in listOf(BoolResIds::class.java to R.bool::class.java, FontResIds::class.java to R.font::class.java,
                ColorRes::class.java to R.color::class.java, DimenRes::class.java to R.integer::class.java)) {
            for (field in holder.fields.filter { it.name !in notDefined }) {
                assertEquals("${holder.simpleName}.${field.name}", field.getInt(null), r.getField(field.name).getInt(null))
            }
        }
    }
}
