/*
 * A message as a logger receives it: a severity level and a text.
 */
package com.torrazo.entityinterfaces.message;

public interface IMessage {
	EMessageLevel getLevel();

	String getText();
}
