/*
 * Marker interface with no members; DapServices implements it.
 */
package com.quarivo.mobilepro.dap;

public interface DapInjectable {
}
