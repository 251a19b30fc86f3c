// Stand-in for the chat SDK's CmdMessageBody (com.easemob): a command message; this app's actions
// have the form "<type>,<content>".
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
