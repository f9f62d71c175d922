/*
 * Callbacks from an OK/Cancel panel; each panel chooses the values its varargs methods carry.
 */
package com.zentenia.panels.okcancel;

public interface IOkCancelListener {
	void onShow();

	void onCancel();

	void onOK();

	void onStop(Object... args);

	/** OK on a locked panel. */
	void onLocked(boolean isLock);

	void onChange(Object... changes);

	void onRestore();

	void onChangeFromUser(Object... args);
}
