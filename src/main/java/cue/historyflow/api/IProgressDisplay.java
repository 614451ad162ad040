/*
 * Lets a provider show a status message and parent its dialogs.
 */
package cue.historyflow.api;

import javax.swing.JFrame;

public interface IProgressDisplay
{
	void setMessage(String text);
	JFrame getOwningFrame();
}
