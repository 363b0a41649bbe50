/*
 * Package-private unchecked exception type with no message, cause or extra fields.
 */
package com.quanolin.app;

final class MarketBackfillPreemptedException extends RuntimeException {
    public MarketBackfillPreemptedException() {}
}
