// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry here serves. It exists only so
// the app builds and its push handlers can be driven in tests; it opens no connection and does nothing.
package com.igexin.sdk.message;

public class GTTransmitMessage {
}
