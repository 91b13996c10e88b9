/*
 * Empty final class with no members; only its name is declared.
 */
package com.raldania.ipsnap;

public final class IpsnapApp_ComponentTreeDeps {
}
