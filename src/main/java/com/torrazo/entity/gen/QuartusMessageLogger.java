/*
 * Sends messages to the link as log lines, with the level's initial D, I, W or E.
 */
package com.torrazo.entity.gen;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

public class QuartusMessageLogger implements IMessageLogger {

	private final IQuartusLink link;

	public QuartusMessageLogger(IQuartusLink link) {
		this.link = link;
	}

	public void receiveMessage(IMessage message) {
		link.logString(message.getLevel().name().charAt(0), message.getText(), null, 0);
	}

	public static void logException(IQuartusLink link, String text, Throwable e, String filename) {
		link.logString('E', text + ": " + e, filename, 0);
	}
}
