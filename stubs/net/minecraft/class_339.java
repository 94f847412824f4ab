package net.minecraft;

/** Stand-in for Minecraft's ClickableWidget: a box with a label, drawn as one line. */
public abstract class class_339 {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public class_2561 method_25369() {
        return this.message;
    }

    /**
     * Only the bounds are checked; this stub has no active or visible flag, where the game's check
     * also requires the widget to be visible and active.
     */
    public boolean method_25405(double mouseX, double mouseY) {
        return mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
    }

    public double centerX() {
        return this.x + this.width / 2.0;
    }

    public double centerY() {
        return this.y + this.height / 2.0;
    }

    public void render(class_332 context, boolean focused) {
        context.lines.add(String.format("%s %d,%d %dx%d%s \"%s\"", kind(), this.x, this.y, this.width, this.height,
                focused ? " focused" : "", label()));
    }

    /** Called when a click lands inside the box. */
    public abstract void onClick();

    protected abstract String kind();

    protected abstract String label();
}
