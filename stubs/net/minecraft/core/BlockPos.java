/* Stand-in for Minecraft's BlockPos (stubs/, not the game): whole-block coordinates. */
package net.minecraft.core;

public class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int m_123341_() {
        return x;
    }

    public int m_123342_() {
        return y;
    }

    public int m_123343_() {
        return z;
    }

    /** below. */
    public BlockPos m_7495_() {
        return new BlockPos(x, y - 1, z);
    }

    @Override
    public String toString() {
        // Gives the three numbers split by spaces, unlike the game's BlockPos, whose toString
        // names each axis.
        return x + " " + y + " " + z;
    }
}
