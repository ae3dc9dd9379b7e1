/*
 * Checks that a UICallback proxy built on UICallbackHandler returns from showQuestionDialog before
 * the question is answered, and that the target answers it later on the Swing event thread. The
 * test thread holds the answer array's lock while it calls the proxy and then waits on it. The
 * target needs that same lock to write the answer and notify, so it can only run once the caller
 * has released the lock in wait.
 */
package com.welvono.consultant.callbacks;

import org.junit.jupiter.api.Test;

import javax.swing.SwingUtilities;
import java.lang.reflect.Proxy;
import java.time.Duration;

import static org.junit.jupiter.api.Assertions.*;

class UICallbackHandlerTest {

    /** Answers "yes" on the Swing thread, as the program's callbacks do. */
    static class YesCallback implements UICallback {
        volatile boolean onSwingThread;
        public void showInfoDialog(int messageType, String message) { }
        /**
         * Taking the answer lock blocks here until the test thread is inside wait, so the notify
         * always reaches a waiting caller.
         */
        public void showQuestionDialog(int messageType, String title, String message, Boolean[] answer) {
            synchronized (answer) {
                onSwingThread = SwingUtilities.isEventDispatchThread();
                answer[0] = true;
                answer.notify();
            }
        }
        public void showError(String message) { }
        public void showError() { }
        public void showProgressDialog(String message, int maxIterations, Runnable onCancel) { }
        public void addProgressIteration() { }
        public void closeProgressDialog() { }
    }

    @Test
    void questionIsAnsweredToTheWaitingCaller() {
        YesCallback target = new YesCallback();
        UICallback cb = (UICallback) Proxy.newProxyInstance(UICallback.class.getClassLoader(),
                new Class[]{UICallback.class}, new UICallbackHandler(target));
        Boolean[] answer = new Boolean[1];
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            synchronized (answer) {
                cb.showQuestionDialog(1, "Обновление", "Обновить программу?", answer);
                assertNull(answer[0], "the call returns before the question is asked");
                answer.wait();
            }
        });
        assertTrue(answer[0]);
        // Recorded inside the callback, so this checks which thread the handler ran the target on,
        // not which thread made the call.
        assertTrue(target.onSwingThread);
    }
}
