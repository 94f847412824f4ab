package net.minecraft;

import java.util.function.Consumer;

/** Stand-in for Minecraft's TextFieldWidget: text cut to its max length, a changed listener, a placeholder. */
public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) {
        // Existing text longer than the new limit is kept here, where the game cuts it and calls
        // the changed listener.
        this.maxLength = maxLength;
    }

    public void method_1852(String text) {
        this.text = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        if (this.changedListener != null) {
            this.changedListener.accept(this.text);
        }
    }

    public String method_1882() {
        return this.text;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public void onClick() {
    }

    @Override
    protected String kind() {
        return "field";
    }

    @Override
    protected String label() {
        return this.text.isEmpty() && this.placeholder != null ? "(" + this.placeholder.getString() + ")" : this.text;
    }
}
