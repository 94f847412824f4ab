package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's KeyBinding: counts presses of its key code, handed out once each. */
public class class_304 {
    /** The bindings that Fabric API's KeyBindingHelper registered: only these see key presses. */
    public static final List<class_304> REGISTERED = new ArrayList<>();

    private final int code;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.code = code;
    }

    public static void press(int code) {
        for (class_304 binding : REGISTERED) {
            if (binding.code == code) {
                binding.timesPressed++;
            }
        }
    }

    /** matchesKey: the key input's code is this binding's. */
    public boolean method_1417(class_11908 input) {
        return input.key() == this.code;
    }

    public boolean method_1436() {
        if (this.timesPressed == 0) {
            return false;
        }
        this.timesPressed--;
        return true;
    }

    /** Stand-in for KeyBinding.Category. */
    public record class_11900(String id) {
        public static final class_11900 field_62557 = new class_11900("misc");
    }
}
