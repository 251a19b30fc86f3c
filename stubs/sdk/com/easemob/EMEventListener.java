// Stand-in for the chat SDK's EMEventListener (com.easemob): told of new chat and command messages,
// on the main thread.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
