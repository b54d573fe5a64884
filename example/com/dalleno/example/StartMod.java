package com.dalleno.example;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.fabricmc.api.ModInitializer;

/**
 * Does the mod loader's part at game start and no more: reads fabric.mod.json from the classpath,
 * creates the class that its main entrypoint names and calls onInitialize on it. Run it in the game's
 * working folder; the mod leaves config/dalleno.properties there.
 */
public class StartMod {
    public static void main(String[] args) throws Exception {
        String json;
        try (InputStream in = StartMod.class.getResourceAsStream("/fabric.mod.json")) { json = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        Matcher main = Pattern.compile("\"main\"\\s*:\\s*\\[\\s*\"([^\"]+)\"").matcher(json);
        if (!main.find()) throw new IllegalStateException("fabric.mod.json names no main entrypoint");
        ((ModInitializer) Class.forName(main.group(1)).getConstructor().newInstance()).onInitialize();
    }
}
