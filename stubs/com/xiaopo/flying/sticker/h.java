/*
 * Stand-in for com.xiaopo.flying.sticker.h, the obfuscated name of Sticker in the customised fork
 * the app was built with (not served). Plain code written for this project.
 */
package com.xiaopo.flying.sticker;

/** The obfuscated name of {@link Sticker}: the same class, nothing added. */
public abstract class h extends Sticker {
}
