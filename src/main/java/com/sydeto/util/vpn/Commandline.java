package com.sydeto.util.vpn;

/**
 * Renders a command for the log, quoting arguments that hold spaces or quotes.
 */
public class Commandline {

    public static String toString(String[] cmd) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cmd.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            String arg = cmd[i];
            if (arg.isEmpty() || arg.contains(" ") || arg.contains("\"") || arg.contains("'")) {
                sb.append('"').append(arg.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            } else {
                sb.append(arg);
            }
        }
        return sb.toString();
    }
}
