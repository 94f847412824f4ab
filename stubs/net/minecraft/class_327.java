package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's TextRenderer: a fixed 6 px a character, word wrap at spaces. */
public class class_327 {
    public int method_1727(String text) {
        return text.length() * 6;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        List<class_5481> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // A word wider than maxWidth stays whole on its own line, where the game's wrapping breaks
        // it.
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && method_1727(line + " " + word) > maxWidth) {
                lines.add(new class_5481(line.toString()));
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        lines.add(new class_5481(line.toString()));
        return lines;
    }
}
