/*
 * Defers one of five ApiClient construction steps until invoke is called. The kind fixed at
 * construction picks the static factory, and the bound client is passed to it unchanged.
 */
package com.quanolin.app;

/** Zero-argument supplier bound to an ApiClient, forwarded to the initializer selected by kind. */
public final class ApiClientThunk implements e5.a_2 {
    public final ApiClient client;
    public final int kind;

    public ApiClientThunk(ApiClient client, int kind) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return ApiClient.createHttpClient(client);
            case 1:
                return ApiClient.createExecutor(client);
            case 2:
                return ApiClient.createScheduledExecutor(client);
            case 3:
                return ApiClient.createCallFactory(client);
            // Every kind outside 0 to 3, including negative values, builds the dispatcher.
            default:
                return ApiClient.createDispatcher(client);
        }
    }
}
