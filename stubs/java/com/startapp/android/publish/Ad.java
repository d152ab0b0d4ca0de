/*
 * Stand-in for StartApp's SDK, which no registry serves: an ad its listeners are told about.
 */
package com.startapp.android.publish;

public class Ad {
}
