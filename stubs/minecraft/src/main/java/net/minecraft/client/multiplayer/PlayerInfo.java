package net.minecraft.client.multiplayer;

/** Stand-in for a tab-list entry: the latency the server reports. */
public class PlayerInfo {

    private int latency;

    public int getLatency() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }
}
