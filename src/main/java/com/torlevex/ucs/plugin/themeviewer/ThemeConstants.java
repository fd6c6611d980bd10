/*
 * Declares an empty final class that holds no constants.
 */
package com.torlevex.ucs.plugin.themeviewer;

public final class ThemeConstants {
}
