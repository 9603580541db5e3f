/*
 * Element extension that receives one flag, setParentIsMerlin, from its caller.
 */
package com.torrazo.entityinterfaces.elementext;

public interface ISetParentMerlinMode {
	void setParentIsMerlin(boolean parentIsMerlin);
}
