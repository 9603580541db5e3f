package com.torrazo.entity.gen.util;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

public class Message implements IMessage {

	private final EMessageLevel level;

	private final String text;

	private Message(EMessageLevel level, String text) {
		this.level = level;
		this.text = text;
	}

	public static IMessage createMessage(EMessageLevel level, String text) {
		return new Message(level, text);
	}

	/**
	 * The source object, cause, file and line are accepted for the callers' sake; only the level
	 * and text are kept.
	 */
	public static IMessage createMessage(EMessageLevel level, String text, Object source, Throwable cause, String file, long line) {
		return new Message(level, text);
	}

	public EMessageLevel getLevel() {
		return level;
	}

	public String getText() {
		return text;
	}
}
