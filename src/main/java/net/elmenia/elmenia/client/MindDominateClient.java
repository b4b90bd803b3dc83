package net.elmenia.elmenia.client;

/**
 * Client-side mind-dominate state, active until a wall-clock time in
 * milliseconds. Read by {@link MindCameraHandler}.
 */
public final class MindDominateClient {
    private static long untilMs;

    private MindDominateClient() {
    }

    /**
     * Negative times are clamped to 0, which reads as inactive.
     */
    public static void setUntil(long until) {
        untilMs = Math.max(0L, until);
    }

    public static void clear() {
        untilMs = 0L;
    }

    /**
     * Expiry is lazy: the first read past untilMs resets it to 0. This uses wall-clock time, so a
     * changed system clock moves the end.
     */
    public static boolean isActive() {
        if (untilMs <= 0L) return false;
        if (System.currentTimeMillis() > untilMs) {
            untilMs = 0L;
            return false;
        }
        return true;
    }
}
