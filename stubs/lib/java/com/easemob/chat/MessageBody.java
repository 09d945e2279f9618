// Stand-in for EaseMob's MessageBody (library not served): the content of an EMMessage.
package com.easemob.chat;

public abstract class MessageBody {
}
