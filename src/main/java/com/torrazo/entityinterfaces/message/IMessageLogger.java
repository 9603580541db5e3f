/*
 * Sink that receives messages one at a time; each implementation decides what to do with them.
 */
package com.torrazo.entityinterfaces.message;

public interface IMessageLogger {
	void receiveMessage(IMessage message);
}
