package com.mobvista.msdk.out;

/**
 * Stand-in for the ad SDK's frame of native ads (the stand-in makes none).
 */
public class Frame {
}
