package com.quanolin.app;

import java.util.concurrent.ThreadFactory;

/** Thread factory that delegates thread creation to the function selected by kind. */
public final class ThreadFactoryRouter implements ThreadFactory {
    public final int kind;

    public ThreadFactoryRouter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable r) {
        // Kind 0 creates API threads and any other kind background threads. The chosen function is
        // called once for every new thread.
        switch (kind) {
            case 0:
                return ApiClient.newApiThread(r);
            default:
                return ApiClientKt.newBackgroundThread(r);
        }
    }
}
