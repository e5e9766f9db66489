/*
 * Declares one callback, onPressExit, for a listener to implement.
 */
package com.ralnoren.jxtg;

public interface IExitListener {
		public void onPressExit();
}
