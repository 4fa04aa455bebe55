/*
 * Declares an empty package-private final class with no members.
 */
package com.google.android.apps.analytics;

final class s
{
}
