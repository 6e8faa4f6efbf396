/*
 * Subclass that adds no fields or methods to PasterBasicElement, so it keeps that class's state
 * and its initial copying.
 */
package com.galranex.wawa.model.paster;

public class PasterThemeElement extends PasterBasicElement {
}
