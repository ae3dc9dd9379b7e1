package com.welvono.consultant.jnalib;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNA binding; bplib is loaded when instance is first used and fails if missing.
 */
public interface BpLabLibrary extends Library {

    BpLabLibrary instance
            = Native.load("bplib", BpLabLibrary.class);

    // Открывает файл BPW средствами нативной библиотеки
    long OpenBpwFile(String FileName);

}
