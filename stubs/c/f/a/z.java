// Replacement for the Fetch download library's statuses (obfuscated name z).
package c.f.a;

public enum z {
    QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED, REMOVED, DELETED
}
