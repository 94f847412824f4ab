/*
 * A click runs the press action at once: unlike the game's button, there is no active or visible
 * check and no click sound.
 */
package net.minecraft;

/** Stand-in for Minecraft's ButtonWidget: a click inside its box calls its action. */
public class class_4185 extends class_339 {
    private final class_4241 onPress;

    private class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    public void onClick() {
        this.onPress.onPress(this);
    }

    @Override
    protected String kind() {
        return "button";
    }

    @Override
    protected String label() {
        return this.message.getString();
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(this.x, this.y, this.width, this.height, this.message, this.onPress);
        }
    }
}
