// Stand-in for the EaseMob chat SDK (not served): common type of message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
