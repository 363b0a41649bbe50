// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry here serves. It exists only so
// the app builds and its push handlers can be driven in tests; it opens no connection and does nothing.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private String messageId;
    private String title;
    private String content;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
