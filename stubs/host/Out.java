/* The host console's output (stubs/): every line the game prints goes to standard output. */
package host;

public final class Out {
    private Out() {}

    public static void line(String text) {
        System.out.println(text);
    }
}
