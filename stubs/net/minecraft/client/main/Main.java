// Stand-in for Minecraft's game start (no registry serves Minecraft here): loads the mods, then
// plays the commands read from standard input, one a line.
package net.minecraft.client.main;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_500;

/**
 * Commands: multiplayer, modmenu, mouse X Y, click X Y, key CODE, type TEXT, hold KEYSYM,
 * release KEYSYM, tick N, wait MS, os NAME, render, quit. The game keeps drawing: a frame follows
 * every command, and render prints a fresh one.
 */
public class Main {
    /**
     * Launch arguments are ignored here, unlike Minecraft's own main, which parses them as options
     * such as the username and game directory.
     */
    public static void main(String[] args) throws IOException, InterruptedException, ClassNotFoundException {
        for (ModInitializer mod : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            mod.onInitialize();
        }
        class_310 client = class_310.method_1551();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split(" ", 2);
            String rest = words.length > 1 ? words[1].trim() : "";
            String[] numbers = rest.split(" ");
            switch (words[0]) {
                case "" -> { }
                case "multiplayer" -> client.method_1507(new class_500(client.field_1755));
                case "modmenu" -> {
                    for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                        client.method_1507(api.getModConfigScreenFactory().create(client.field_1755));
                    }
                }
                case "mouse" -> {
                    client.mouseX = Integer.parseInt(numbers[0]);
                    client.mouseY = Integer.parseInt(numbers[1]);
                }
                case "click" -> client.click(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]));
                case "key" -> client.key(Integer.parseInt(rest));
                case "type" -> client.type(rest);
                case "hold", "release" -> new ProcessBuilder("xdotool", words[0].equals("hold") ? "keydown" : "keyup", rest)
                        .inheritIO().start().waitFor();
                case "tick" -> {
                    for (int i = 0; i < Integer.parseInt(rest); i++) client.tick();
                }
                case "wait" -> Thread.sleep(Long.parseLong(rest));
                case "os" -> {
                    // The JDK's process launcher and LWJGL read os.name once, as they load; both are
                    // loaded first so that only the mod sees the new name.
                    Class.forName("java.lang.ProcessImpl");
                    System.setProperty("os.name", rest);
                }
                case "render" -> print(client);
                case "quit" -> System.exit(0);
                default -> System.out.println("Unknown command: " + line);
            }
            client.render();
        }
        System.exit(0);
    }

    private static void print(class_310 client) {
        class_332 frame = client.render();
        System.out.println("== " + (client.field_1755 == null ? "no screen" : client.field_1755.getClass().getSimpleName()));
        if (client.field_1755 != null) {
            for (class_364 child : client.field_1755.method_25396()) System.out.println("widget " + child);
        }
        frame.drawn.forEach(System.out::println);
        System.out.flush();
    }
}
