package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's Screen: a title, a size, and widgets that it draws and sends clicks to. */
public class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_339> widgets = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() {
        return this.field_22785;
    }

    /** Called by the client when it sets this screen: size, text renderer, then the screen's init. */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        this.field_22793 = client.field_1772;
        method_25426();
    }

    protected void method_25426() {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 widget : this.widgets) {
            widget.render(context, widget == this.focused);
        }
    }

    public void method_25419() {
        this.field_22787.method_1507(null);
    }

    /**
     * A left click goes to the first widget under it, over a copy: a button's action may rebuild the screen.
     * Widgets take the left button only, as in the game.
     */
    public boolean method_25402(class_11909 click) {
        for (class_339 widget : List.copyOf(this.widgets)) {
            if (click.method_74245() == 0 && widget.method_25405(click.comp_4798(), click.comp_4799())) {
                if (widget instanceof class_342) {
                    method_25395(widget);
                }
                widget.onClick();
                return true;
            }
        }
        return false;
    }

    public List<class_339> method_25396() {
        return List.copyOf(this.widgets);
    }

    public void method_25395(class_339 widget) {
        this.focused = widget;
    }

    protected void method_37067() {
        this.widgets.clear();
        this.focused = null;
    }

    protected <T extends class_339> T method_37063(T widget) {
        this.widgets.add(widget);
        return widget;
    }

    protected void method_48265(class_339 widget) {
        method_25395(widget);
    }
}
