/*
 * Tells which port a profile's own service uses; CgmClient starts with EXPERT.
 */
package com.welvono.network.cgm;

/** Whose profile it is: a sending device (device port) or an expert (expert port). */
public enum ProfileType {
    DEVICE, EXPERT
}
