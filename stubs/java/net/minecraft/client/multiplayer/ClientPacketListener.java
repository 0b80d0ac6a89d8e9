// Stand-in for Minecraft's ClientPacketListener: the client's side of a server connection; its
// registries, its tab list, and the commands the client sends (kept in sentCommands).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.HolderLookup;

public class ClientPacketListener {
    private final HolderLookup.Provider registryAccess = new HolderLookup.Provider() { };
    private final Map<UUID, PlayerInfo> playerInfos = new HashMap<>();
    /** Every command passed to sendCommand, without the leading slash, in order. */
    public final List<String> sentCommands = new ArrayList<>();

    public HolderLookup.Provider registryAccess() {
        return registryAccess;
    }

    /** The tab-list entry of this player, or null. */
    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfos.get(id);
    }

    public void putPlayerInfo(UUID id, PlayerInfo info) {
        playerInfos.put(id, info);
    }

    public void sendCommand(String command) {
        sentCommands.add(command);
    }
}
