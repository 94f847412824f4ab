package com.mojang.authlib;

/** Stand-in for authlib's game profile: a chat sender, by name. */
public record GameProfile(String name) {
}
