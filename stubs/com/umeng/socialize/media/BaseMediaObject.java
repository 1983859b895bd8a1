package com.umeng.socialize.media;

/**
 * Stand-in for Umeng share's BaseMediaObject: what a ShareAction can carry (a web card or an
 * image).
 */
public abstract class BaseMediaObject {
}
