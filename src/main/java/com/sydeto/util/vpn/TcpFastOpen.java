/*
 * Reports whether the kernel's TCP Fast Open setting enables the client side, by reading
 * /proc/sys/net/ipv4/tcp_fastopen and testing its lowest bit.
 */
package com.sydeto.util.vpn;

import android.text.TextUtils;

import com.calbenia.util.IoUtils;
import com.calbenia.util.log.OkLog;

import java.io.File;

public class TcpFastOpen {

    public static boolean sendEnabled() {
        File file = new File("/proc/sys/net/ipv4/tcp_fastopen");
        if (!file.exists()) {
            OkLog.d("fast open failed , cause file not exist");
            return false;
        }
        String content = IoUtils.readString(file);
        if (TextUtils.isEmpty(content)) {
            OkLog.d("fast open failed , cause file content is empty");
            return false;
        }

        int value = 0;
        try {
            // Bit 0 is the client flag, so "3" gives 1 and true, while "2" gives 0 and false.
            // Content that cannot be parsed leaves value at 0, so the result is false.
            value = Integer.valueOf(content.trim()) & 0x1;
        } catch (Exception e) {
        }
        return file.canRead() && value > 0;
    }

}
