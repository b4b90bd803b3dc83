/* Stand-in for Forge's IEventBus (stubs/, not Forge). */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, an object its instance ones. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    /** True when the event was cancelled. */
    boolean post(Event event);
}
