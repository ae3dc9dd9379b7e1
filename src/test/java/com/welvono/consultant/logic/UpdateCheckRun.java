/*
 * Runs one update check in a JVM of its own: main builds a ServerUpdater around a recording UI
 * callback, starts the global or the local check, lets the Swing thread finish its queued work and
 * exits. Each callback is printed as it comes, so the parent test reads the whole run from the
 * log. ServerUpdaterTest also uses Recorder in-process.
 */
package com.welvono.consultant.logic;

import com.welvono.consultant.callbacks.UICallback;
import com.welvono.consultant.callbacks.UICallbackHandler;
import com.welvono.network.cgm.server.ServerApi;
import com.welvono.network.update.server.UpdateServerClient;

import javax.swing.SwingUtilities;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The update check as the settings window starts it, in a JVM of its own (a found update ends in
 * System.exit): {@code UpdateCheckRun global|local <program version> yes|no}. Prints each UI
 * callback as a line; "returned" and exit code 3 when the check came back.
 */
public class UpdateCheckRun {

    /** Records the callbacks; answers the update question with the given answer. */
    static class Recorder implements UICallback {
        /**
         * Copy-on-write, so the list can be read while callbacks from other threads are still
         * being added.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final boolean answer;

        Recorder(boolean answer) {
            this.answer = answer;
        }

        private void add(String event) {
            events.add(event);
            System.out.println(event);
        }

        public void showInfoDialog(int type, String message) { add("info " + type + ": " + message); }
        public void showQuestionDialog(int type, String title, String message, Boolean[] userAnswer) {
            add("question: " + message);
            // The answer is stored and notify called under the array's own monitor, waking a
            // thread that waits on that array for the reply.
            synchronized (userAnswer) {
                userAnswer[0] = answer;
                userAnswer.notify();
            }
        }
        public void showError(String message) { add("error: " + message); }
        public void showError() { add("error"); }
        public void showProgressDialog(String message, int max, Runnable cancel) { add("progress: " + message); }
        public void addProgressIteration() { }
        public void closeProgressDialog() { add("close"); }

        /**
         * Wraps this recorder in a dynamic UICallback proxy through UICallbackHandler, the form
         * the updater is given.
         */
        UICallback proxy() {
            return (UICallback) Proxy.newProxyInstance(UICallback.class.getClassLoader(), new Class[]{UICallback.class}, new UICallbackHandler(this));
        }
    }

    public static void main(String[] args) throws Exception {
        // Only "yes" answers the question with true; any other value answers false.
        Recorder recorder = new Recorder(args[2].equals("yes"));
        ServerUpdater updater = new ServerUpdater(recorder.proxy(), args[1], new UpdateServerClient(10000, 1, 0), new ServerApi(120000, 1, 0));
        if (args[0].equals("global")) {
            updater.checkForUpdates(true);
        } else {
            // Any first argument other than "global" runs the local check.
            updater.checkLocalUpdates(null, true);
        }
        // Flushes events already queued on the Swing thread so their lines are printed before
        // "returned".
        SwingUtilities.invokeAndWait(() -> { });
        System.out.println("returned");
        // The fixed code 3 tells a returned check apart from the exit the program makes when an
        // update is taken.
        System.exit(3);
    }
}
