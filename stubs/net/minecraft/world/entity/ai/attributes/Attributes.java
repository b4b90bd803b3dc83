/* Stand-in for Minecraft's Attributes (stubs/, not the game): the attributes this project reads. */
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute f_22279_ = new Attribute(0.7D);
    public static final Attribute f_22281_ = new Attribute(2.0D);

    private Attributes() {}
}
