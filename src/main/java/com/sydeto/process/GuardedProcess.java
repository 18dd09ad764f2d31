/*
 * Runs an external command on a background guard thread and relaunches it each time it exits,
 * until it is destroyed or until a run ends within one second of starting. The command runs in the
 * app's files directory, and helper threads drain its output line by line into the log. start
 * blocks on a one-permit semaphore that the guard thread releases after the first launch, or in
 * its finally block on failure, so a launch IOException reaches the caller. restart and the exit
 * check share the instance lock, which is how a deliberate kill is told apart from an exit.
 * destroy stops the loop, kills the process and joins the thread.
 */
package com.sydeto.process;

import android.content.Context;
import android.os.Build;

import com.sydeto.jni.JniHelper;
import com.sydeto.util.SockReport;
import com.sydeto.util.vpn.Commandline;
import com.calbenia.util.IoUtils;
import com.calbenia.util.log.OkLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Semaphore;

/**
 * Monitor a process, restart if the process dies.
 */
public class GuardedProcess {
    private String TAG = GuardedProcess.class.getSimpleName();
    private volatile IOException mIOException;
    private volatile Process mProcess;
    private volatile Thread mGuardedThread;
    private volatile boolean isDestroyed;
    private volatile boolean isRestart;
    private String[] cmd;
    private Context context;
    /**
     * Only the application context is kept, so the guard thread does not hold on to the caller's
     * context.
     */
    public GuardedProcess(Context context, String... cmd) {
        super();
        this.context = context.getApplicationContext();
        this.cmd = cmd;
    }
    /**
     * Starts the guarded process and blocks until the process really starts or throws an
     * exception.
     *
     * @return self
     * @throws IOException
     *             If the process cannot be started
     */
    public GuardedProcess start() throws IOException {
        return start(null);
    }

    public interface CallBack{
        public void execute();
    }

    /**
     * Starts the guarded process and blocks until the process really starts or throws an
     * exception.
     *
     * @return self
     * @throws IOException
     *             If the process cannot be started
     */
    public GuardedProcess start(final CallBack callBack) throws IOException {
        // Taking the only permit here makes the second acquire below wait until the guard thread
        // releases it.
        final Semaphore sem = new Semaphore(1);
        try {
            sem.acquire();
        } catch (InterruptedException e) {
            // ignore
        }
        mIOException = null;
        mGuardedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!isDestroyed) {
                        OkLog.t(TAG).d("start mProcess: %s", Commandline.toString(cmd));
                        long startTime = System.currentTimeMillis();
                        // redirectErrorStream(true) merges standard error into the input stream,
                        // so the StreamLogger sees both outputs.
                        mProcess = new ProcessBuilder(cmd).redirectErrorStream(true).directory(context.getFilesDir()).start();
                        new StreamLogger(mProcess.getInputStream(), TAG).start();
                        new ErrorStreamLogger(mProcess.getErrorStream(),TAG).start();
                        // The callback runs on the guard thread after every launch, including
                        // relaunches. On the first launch it runs before start returns.
                        if(callBack != null){
                            callBack.execute();
                        }
                        // This lets start() return after the first launch. Later releases only add
                        // spare permits, because each start call makes a new semaphore.
                        sem.release();
                        mProcess.waitFor();
                        synchronized (GuardedProcess.this){
                            // A restart() request killed the process on purpose, so the loop
                            // relaunches it without applying the fast-exit check.
                            if (isRestart) {
                                isRestart = false;
                                continue;
                            }
                            // Example: a process that exits 400 ms after launch sets isDestroyed,
                            // so the loop ends instead of relaunching a command that keeps failing
                            // at once.
                            if (System.currentTimeMillis() - startTime < 1000) {
                                OkLog.t(TAG).w("mProcess exit too fast, stop guard: %s",
                                        Commandline.toString(cmd));
                                isDestroyed = true;
                            }
                        }
                    }
                } catch (IOException e) {
                    // Saved for start(), which rethrows it after the finally block below has
                    // released the permit.
                    mIOException = e;
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    OkLog.t(TAG).d("thread interrupt, destroy mProcess: %s", Commandline.toString(cmd));
                    // An interrupt from destroy() arrives here when it breaks waitFor. The process
                    // is then killed from this thread as well.
                    destroyProcess();
                } finally {
                    sem.release();
                }
            }
        }, "guarded thread: "+ cmd[0]);
        mGuardedThread.start();
        // Wait for thread starting before returning
        try {
            sem.acquire();
        } catch (InterruptedException ignore) {
            // ignore
        }
        if (mIOException != null) {
            throw mIOException;
        }
        return this;
    }

    public void destroy() {
        // first, stop the guard loop
        isDestroyed = true;

        // then, trigger the thread to stop on InterruptedException
        if (mGuardedThread != null) {
            mGuardedThread.interrupt();
        }

        destroyProcess(); // last, trigger the thread to exit from
        // Process.waitFor()
        try {
            if (mGuardedThread != null) {
                mGuardedThread.join();
            }
        } catch (InterruptedException e) {
            OkLog.t(TAG).e(e, "destroy : %s", mGuardedThread.getName());
        }
    }

    /**
     * Below Android N the process is first sent a SIGTERM through JniHelper and given a
     * waitForCompat call with a limit of 500; destroy() is then called on every version. A failure
     * in the signal step is logged and reported, but destroy() still runs.
     */
    private void destroyProcess() {
        if (mProcess != null){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                try {
                    JniHelper.sigtermCompat(mProcess);
                    JniHelper.waitForCompat(mProcess, 500);
                }catch (Exception e){
                    OkLog.t(TAG).e(e,"destroyProcess : %s", mGuardedThread.getName());
                    SockReport.reportDisConFail("destroy_process_fail", mGuardedThread.getName(),e.getMessage());
                }
            }
            mProcess.destroy();
        }
    }

    public void restart(){
        // The flag is set under the same lock the guard loop checks, so the exit that
        // destroyProcess causes is read as a restart and not as a fast exit.
        synchronized (GuardedProcess.this) {
            isRestart = true;
            destroyProcess();
        }
    }

    /**
     * Blocks until the guard loop ends. The returned 0 is fixed and is not the process exit code.
     */
    public int waitFor() throws InterruptedException {
        if(mGuardedThread !=null) {
            mGuardedThread.join();
        }
        return 0;
    }

    /**
     * Reads the stream to its end, logs each line and then closes the reader. An IOException ends
     * the reading early.
     */
    private static class StreamLogger extends Thread {
        private InputStream is;
        private String tag;
        StreamLogger(InputStream is, String tag) {
            this.is = is;
            this.tag = tag;
        }
        @Override
        public void run() {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            try {
                while ( (line = br.readLine()) != null) {
                    OkLog.t(tag).i("input stream line: %s", line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                IoUtils.close(br);
            }
        }
    }
    /**
     * Works like StreamLogger but tags each line as error-stream output.
     */
    private static class ErrorStreamLogger extends Thread {
        private InputStream is;
        private String tag;
        ErrorStreamLogger(InputStream is, String tag) {
            this.is = is;
            this.tag = tag;
        }
        @Override
        public void run() {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            try {
                while ( (line = br.readLine()) != null) {
                    OkLog.t(tag).i("error stream line: %s", line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                IoUtils.close(br);
            }
        }
    }
}
