/*
 * Process-wide save slot read by PrefsProvider; 0 means unsuffixed file names.
 */
package com.cydador.go.baodian.content.controller;

public class SlotIndex {
    public static int slot = 0;
}
