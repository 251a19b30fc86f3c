// Stand-in for the chat SDK's MessageBody (com.easemob): the base of the message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
