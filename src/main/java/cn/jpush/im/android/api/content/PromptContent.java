package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public class PromptContent extends MessageContent {
    private String promptText;

    public PromptContent(String promptText) {
        this.promptText = promptText;
        this.contentType = ContentType.prompt;
    }

    public String getPromptText() {
        return promptText;
    }
}
