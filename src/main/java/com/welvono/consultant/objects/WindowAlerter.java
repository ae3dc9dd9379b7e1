/*
 * Makes a window's taskbar entry flash while it is not focused. On Windows this goes through JNA's
 * FlashWindowEx; elsewhere it uses java.awt.Taskbar's user-attention request. Where neither is
 * available, nothing happens.
 */
package com.welvono.consultant.objects;

import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;

import java.awt.Taskbar;
import java.awt.Window;

/**
 * Draws the user's attention to a window: its taskbar entry flashes until the window is focused.
 */
public class WindowAlerter {

    public void flash(Window window) {
        // A null or already focused window needs no alert, so the method returns at once.
        if (window == null || window.isFocused()) {
            return;
        }
        if (Platform.isWindows()) {
            WinUser.FLASHWINFO info = new WinUser.FLASHWINFO();
            info.hWnd = new WinDef.HWND(Native.getWindowPointer(window));
            // FLASHW_TIMERNOFG keeps flashing until the window comes to the foreground; with
            // uCount at its maximum, focusing the window is in practice the only stop.
            info.dwFlags = User32.FLASHW_ALL | User32.FLASHW_TIMERNOFG;
            info.uCount = Integer.MAX_VALUE;
            info.dwTimeout = 0;
            // cbSize must hold the structure's own size before the call, because FlashWindowEx
            // reads it to validate the structure.
            info.cbSize = info.size();
            User32.INSTANCE.FlashWindowEx(info);
        } else if (Taskbar.isTaskbarSupported()
                && Taskbar.getTaskbar().isSupported(Taskbar.Feature.USER_ATTENTION_WINDOW)) {
            Taskbar.getTaskbar().requestWindowUserAttention(window);
        }
    }
}
