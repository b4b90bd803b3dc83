/* Stand-in for Palladium's ItemIcon (stubs/, not the library). */
package net.threetag.palladium.util.icon;

import net.minecraft.world.item.Item;

public record ItemIcon(Item item) {
}
