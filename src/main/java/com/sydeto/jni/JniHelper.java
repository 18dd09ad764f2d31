package com.sydeto.jni;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.ParcelFileDescriptor;

import com.calbenia.util.IoUtils;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Descriptor and process helpers, written over Android's own APIs.
 */
public class JniHelper {

    /**
     * Closes a raw file descriptor that this process owns.
     */
    public static void close(int fd) {
        try {
            ParcelFileDescriptor.adoptFd(fd).close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Hands fd to the process listening on the UNIX socket at path, as ancillary data with one
     * byte, and waits for its one-byte answer. Returns 0 when it is sent, -1 otherwise.
     */
    public static int sendFd(int fd, String path) {
        LocalSocket socket = new LocalSocket();
        ParcelFileDescriptor pfd = null;
        try {
            socket.connect(new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM));
            pfd = ParcelFileDescriptor.fromFd(fd);
            socket.setFileDescriptorsForSend(new FileDescriptor[]{pfd.getFileDescriptor()});
            OutputStream os = socket.getOutputStream();
            os.write(42);
            os.flush();
            InputStream is = socket.getInputStream();
            return is.read() == -1 ? -1 : 0;
        } catch (Throwable e) {
            return -1;
        } finally {
            IoUtils.close(pfd, socket);
        }
    }

    /**
     * Sends SIGTERM to the process.
     */
    public static void sigtermCompat(Process process) throws Exception {
        android.os.Process.sendSignal(pid(process), 15);
    }

    /**
     * Waits up to timeout milliseconds for the process to end; true when it ended.
     */
    public static boolean waitForCompat(Process process, long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            try {
                process.exitValue();
                return true;
            } catch (IllegalThreadStateException e) {
                if (System.currentTimeMillis() >= end) {
                    return false;
                }
                Thread.sleep(Math.min(20, Math.max(1, end - System.currentTimeMillis())));
            }
        }
    }

    private static int pid(Process process) throws Exception {
        try {
            Method pid = Process.class.getMethod("pid");
            return ((Long) pid.invoke(process)).intValue();
        } catch (NoSuchMethodException e) {
            Field field = process.getClass().getDeclaredField("pid");
            field.setAccessible(true);
            return field.getInt(process);
        }
    }
}
