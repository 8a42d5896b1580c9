// Stand-in for Minecraft's client main: reads the launch options the start uses (--gameDir, --username and
// --quickPlaySingleplayer, the world to open at once), loads the client, opens that world and runs the game until it
// quits. The player is offline, with the game's offline id for the name; what the player types is standard input.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;

public class Main {
    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        String name = options.getOrDefault("--username", "Player");
        GameProfile user = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.load(Path.of(options.getOrDefault("--gameDir", ".")), user);
        if (options.containsKey("--quickPlaySingleplayer")) {
            minecraft.startSingleplayer(options.get("--quickPlaySingleplayer"));
        }
        minecraft.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        System.exit(0);
    }
}
