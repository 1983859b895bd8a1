/*
 * Package-private subclass of PlatformBase that adds no behaviour of its own.
 */
package com.brirono.app;

class DefaultBase extends PlatformBase {

}
