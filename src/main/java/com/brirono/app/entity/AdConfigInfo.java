package com.brirono.app.entity;

/**
 * One ad slot of the (unused) ad configuration.
 */
public class AdConfigInfo {
}
