/*
 * Maps each Throwable, by identity, to a list of the throwables suppressed under it. The key is
 * held weakly, so an entry can be dropped once its Throwable is collected.
 */
package clean;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

final class ThrowableCache {
    private final ConcurrentHashMap<IdentityWeakReference, List<Throwable>> suppressionMap = new ConcurrentHashMap<>(16, 0.75F, 10);
    private final ReferenceQueue<Throwable> referenceQueue = new ReferenceQueue<>();

    public final List<Throwable> getSuppressionList(Throwable throwable, boolean create) {
        while (true) {
            // Drop entries whose throwables have been garbage collected
            Reference<? extends Throwable> reference = this.referenceQueue.poll();
            if (reference == null) {
                // A probe key with no queue, used only for this lookup.
                List<Throwable> existing = this.suppressionMap.get(new IdentityWeakReference(throwable, null));
                if (existing != null) {
                    return existing;
                }

                Vector<Throwable> created = new Vector<>(2);
                // putIfAbsent makes racing callers share whichever list got in first. Only the
                // stored key is registered with the queue.
                List<Throwable> previous = this.suppressionMap.putIfAbsent(new IdentityWeakReference(throwable, this.referenceQueue), created);
                if (previous == null) {
                    previous = created;
                }

                return previous;
            }

            this.suppressionMap.remove(reference);
        }
    }
}
