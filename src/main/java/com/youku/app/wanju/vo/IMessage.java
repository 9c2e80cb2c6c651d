/*
 * Marker interface with no methods; CategoryMessage and UserMessage both implement it.
 */
package com.youku.app.wanju.vo;

public interface IMessage {
}
