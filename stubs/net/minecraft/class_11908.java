package net.minecraft;

/** Stand-in for Minecraft's KeyInput: the key press handed to a screen (only its key code is kept). */
public record class_11908(int key) {
}
