package com.quanolin.app;

import com.igexin.sdk.PushService;

/**
 * Subclasses the push SDK's PushService, adding no behaviour of its own.
 */
public final class QuanoLinPushService extends PushService {
    public static final int $stable = 0;
}
