// Replacement for the Fetch download library's kinds of error.
package com.tonyodev.fetch2;

public enum Error {
    REQUEST_NOT_SUCCESSFUL, UNKNOWN_IO_ERROR
}
