// Replacement for the Fetch download library's kinds of error (obfuscated name h).
package c.f.a;

public enum h {
    REQUEST_NOT_SUCCESSFUL, UNKNOWN_IO_ERROR
}
