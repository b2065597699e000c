/*
 * Class with no members.
 */
package com.selrano.android.samba;

public final class SMBDiscoveryKt {
}
