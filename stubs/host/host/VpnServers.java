/*
 * Stand-in for the VPN servers that the backend's list names, which cannot be had here: Debian's
 * ss-server (shadowsocks-libev) on 127.0.0.1, one for each server of stubs/backend/servers.json, on
 * its port with its password and method.
 */
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class VpnServers {
    private final List<Process> processes = new ArrayList<>();

    private VpnServers() {
    }

    /**
     * Starts every server of the data file and returns once each one takes connections.
     */
    public static VpnServers start() throws IOException, InterruptedException {
        VpnServers servers = new VpnServers();
        List<Integer> ports = new ArrayList<>();
        String data = new String(Files.readAllBytes(Backend.DATA.toPath()), StandardCharsets.UTF_8);
        for (JsonElement machine : new JsonParser().parse(data).getAsJsonArray()) {
            for (JsonElement element : machine.getAsJsonObject().getAsJsonArray("vpns")) {
                JsonObject vpn = element.getAsJsonObject();
                ports.add(vpn.get("vpnPort").getAsInt());
                servers.processes.add(new ProcessBuilder("ss-server", "-s", vpn.get("vpnIp").getAsString(),
                        "-p", vpn.get("vpnPort").getAsString(), "-k", vpn.get("vpnPw").getAsString(),
                        "-m", vpn.get("vpnPwType").getAsString())
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start());
            }
        }
        for (int port : ports) {
            awaitListening(port);
        }
        return servers;
    }

    public void stop() throws InterruptedException {
        for (Process process : processes) {
            process.destroy();
            process.waitFor();
        }
    }

    private static void awaitListening(int port) throws IOException, InterruptedException {
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
                return;
            } catch (IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }
}
