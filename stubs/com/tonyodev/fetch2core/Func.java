// Replacement for the Fetch download library's callback: called once with the result.
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
