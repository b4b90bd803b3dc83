/* Stand-in for Forge's NetworkEvent.Context (stubs/, not Forge): enqueued work runs on the receiving side's next tick. */
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public class NetworkEvent {
    public static class Context {
        private final Consumer<Runnable> mainThread;

        public Context(Consumer<Runnable> mainThread) {
            this.mainThread = mainThread;
        }

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            mainThread.accept(() -> {
                work.run();
                done.complete(null);
            });
            return done;
        }

        /** Nothing here waits on the handled flag. */
        public void setPacketHandled(boolean handled) {
        }
    }
}
