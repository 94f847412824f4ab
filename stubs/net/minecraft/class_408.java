package net.minecraft;

/** Stand-in for Minecraft's ChatScreen, the chat input screen that the T key opens. */
public class class_408 extends class_437 {
    public class_408(String text) {
        super(class_2561.method_43470("Chat"));
    }
}
