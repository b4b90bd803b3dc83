/* The host console (stubs/): the only start. Loads the mod into the host, then reads lines until input ends. */
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class HostConsole {
    private HostConsole() {}

    public static void main(String[] args) throws Exception {
        Host host = new Host();
        Out.line("[host] world ready: Steve at 0 64 0 in minecraft:overworld");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                host.run(line);
            } catch (RuntimeException e) {
                Out.line("[host] " + e);
            }
        }
    }
}
