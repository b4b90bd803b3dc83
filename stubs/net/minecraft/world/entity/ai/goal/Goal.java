/* Stand-in for Minecraft's Goal (stubs/, not the game): the AI goal contract with SRG names. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** canUse. */
    public abstract boolean m_8036_();

    /** canContinueToUse. */
    public boolean m_8045_() {
        return m_8036_();
    }

    /** isInterruptable. */
    public boolean isInterruptable() {
        return true;
    }

    /** start. */
    public void m_8056_() {
    }

    /** stop. */
    public void m_8041_() {
    }

    /** requiresUpdateEveryTick. */
    public boolean m_183429_() {
        return false;
    }

    /** tick. */
    public void m_8037_() {
    }

    /** setFlags. */
    public void m_7021_(EnumSet<Flag> flags) {
        this.flags = EnumSet.copyOf(flags);
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    public enum Flag {
        MOVE, LOOK, JUMP, TARGET
    }
}
