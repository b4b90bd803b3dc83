/* Stand-in for Minecraft's GameType (stubs/, not the game). */
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL("survival"), CREATIVE("creative"), ADVENTURE("adventure"), SPECTATOR("spectator");

    private final String name;

    GameType(String name) {
        this.name = name;
    }

    public String m_46405_() {
        return name;
    }

    /** byName: the fallback for an unknown name. */
    public static GameType m_46402_(String name, GameType fallback) {
        for (GameType t : values()) {
            if (t.name.equals(name)) return t;
        }
        return fallback;
    }
}
