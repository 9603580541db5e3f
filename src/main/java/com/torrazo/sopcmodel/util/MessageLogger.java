/*
 * Prints each message on standard output as "Level: text".
 */
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

public class MessageLogger implements IMessageLogger {

	private final boolean showDebug;

	private MessageLogger(boolean showDebug) {
		this.showDebug = showDebug;
	}

	/**
	 * Debug messages are printed only when showDebug is true.
	 */
	public static MessageLogger create(boolean showDebug) {
		return new MessageLogger(showDebug);
	}

	public void receiveMessage(IMessage message) {
		if (showDebug || message.getLevel() != EMessageLevel.Debug)
			System.out.println(message.getLevel() + ": " + message.getText());
	}
}
