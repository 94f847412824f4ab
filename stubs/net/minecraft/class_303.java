package net.minecraft;

/** Stand-in for Minecraft's ChatHudLine. */
public final class class_303 {
    /** A visible chat line: the tick it was added and its text. */
    public record class_7590(int comp_895, class_2561 comp_896) {
    }
}
