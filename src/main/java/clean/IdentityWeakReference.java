/*
 * Weak reference to a Throwable that compares by the referent's identity, so it can key a map
 * without keeping the Throwable alive.
 */
package clean;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

final class IdentityWeakReference extends WeakReference<Throwable> {
    private final int identityHash;

    public IdentityWeakReference(Throwable referent, ReferenceQueue<Throwable> queue) {
        super(referent, queue);
        if (referent == null) {
            throw new NullPointerException("The referent cannot be null");
        } else {
            // The hash is taken once here so it stays the same after the referent is cleared.
            this.identityHash = System.identityHashCode(referent);
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other != null && other.getClass() == this.getClass()) {
            if (this == other) {
                return true;
            } else {
                IdentityWeakReference that = (IdentityWeakReference) other;
                if (this.identityHash != that.identityHash) {
                    return false;
                } else {
                    // Equal only when both point at the same object. Two cleared references with
                    // the same hash also match, because both get() calls return null.
                    return this.get() == that.get();
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.identityHash;
    }
}
