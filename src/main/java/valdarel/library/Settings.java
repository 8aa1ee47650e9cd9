/*
 * Shared constants for the protocol version, port, packet size and millisecond timings, plus
 * checks for player names and PINs.
 */
package valdarel.library;

public final class Settings {

    public static final byte Version = 5;
    public static final int ServerPort = 33159;
    public static final int MaxPacketSize = 254;

    /**
     * Values are in milliseconds, and the client interval is 15 seconds shorter than this timeout.
     */
    public static final int HeartbeatTimeout = 45000; // 45 seconds
    public static final int ClientHeartbeatTime = 30000; // 30 seconds

    public static final int RequestAiTime = 30000; // 30 seconds
    public static final int StallTime = 90000; // 90 seconds

    public static final String MotdFile = "http://game-host.example/valdarel/motd.txt";
    public static final String IpFile = "http://game-host.example/valdarel/ip.txt";

    public static final boolean isNameValid(String name) {
        // Null fails, and the length must be 1 to 12 inclusive.
        return (name != null && name.length() >= 1 && name.length() <= 12);
    }

    public static final boolean isPINValid(int pin) {
        // Accepts 10000 to 999999, so 9999 fails and 10000 passes.
        return (pin >= 10000 && pin <= 999999);
    }

}
