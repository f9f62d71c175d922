/*
 * OPACITY is the only kind; every OKCancelBarsPanel change carries it.
 */
package com.zentenia.panels.bars;

public enum BarTypes {
	OPACITY
}
