package com.zenvivo.recognize.library.jni;

/**
 * The recognizer's native noise-suppression library, which the VAD needs. No such library is part
 * of this build, so canUse stays false and recordings run without VAD.
 */
public class NativeNoiseSup {
    public static boolean canUse = false;
}
