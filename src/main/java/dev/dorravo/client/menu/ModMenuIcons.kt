package dev.dorravo.client.menu

import java.util.Optional
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.FontDescription
import net.minecraft.network.chat.Style
import net.minecraft.resources.Identifier
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.alchemy.PotionContents

object ModMenuIcons {

    private val HF_FONT: FontDescription =
        FontDescription.Resource(Identifier.fromNamespaceAndPath("dorravo", "hf_ui"))

    /**
     * Icon stack from an `iconKey` ("<item_id>" or "<item_id>|<token>|…").
     * Leading token = base item (Book fallback); later tokens are either
     * `#rrggbb` potion tints or `namespace:path` item model overrides.
     */
    fun itemStack(iconKey: String): ItemStack {
        if (iconKey.isBlank()) return ItemStack(Items.BOOK)
        val parts = iconKey.split('|')
        // A base id that can't be parsed as an identifier falls back to a Book, as a blank key
        // does.
        val baseId = Identifier.tryParse(parts[0]) ?: return ItemStack(Items.BOOK)
        // An unknown id resolves to AIR, whose stack is empty and would draw nothing, so a Book is
        // used instead.
        val item = BuiltInRegistries.ITEM.getOptional(baseId).orElse(Items.AIR)
        val stack = ItemStack(if (item == Items.AIR) Items.BOOK else item)
        // Later tokens of the same kind overwrite earlier ones. Tokens that are neither a colour
        // nor a valid identifier are ignored.
        for (token in parts.drop(1)) {
            potionTint(token)?.let {
                stack.set(
                    DataComponents.POTION_CONTENTS,
                    PotionContents(Optional.empty(), Optional.of(it), emptyList(), Optional.empty()),
                )
                continue
            }
            Identifier.tryParse(token)?.let { stack.set(DataComponents.ITEM_MODEL, it) }
        }
        return stack
    }

    /** `#rrggbb` → opaque ARGB, else null (not a colour token). */
    private fun potionTint(token: String): Int? {
        if (token.length != 7 || token[0] != '#') return null
        val rgb = token.substring(1).toIntOrNull(16) ?: return null
        // Adds full alpha, so "#3366cc" gives 0xFF3366CC.
        return (0xFF shl 24) or rgb
    }

    // Single glyph from the HF custom font, tinted with rgb; empty for non-positive codepoints.
    fun glyphComponent(codepoint: Int, rgb: Int = 0xFFFFFF): Component {
        if (codepoint <= 0) return Component.empty()
        val style = Style.EMPTY.withFont(HF_FONT).withColor(rgb)
        return Component.literal(codepoint.toChar().toString()).withStyle(style)
    }
}
