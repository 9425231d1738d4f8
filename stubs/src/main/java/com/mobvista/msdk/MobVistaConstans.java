package com.mobvista.msdk;

/**
 * Stand-in for the ad SDK's settings flags (the stand-in downloads nothing, so none is read).
 */
public class MobVistaConstans {
    public static boolean IS_DOWANLOAD_FINSH_PLAY;
}
