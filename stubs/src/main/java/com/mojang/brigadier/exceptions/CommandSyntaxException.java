// Stand-in for Brigadier's CommandSyntaxException: a command failure carrying a Message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;

    /**
     * Unlike Brigadier, this drops the type and skips the stack trace.
     */
    public CommandSyntaxException(CommandExceptionType type, Message message) {
        super(message.getString(), null, false, false);
        this.message = message;
    }

    public Message getRawMessage() {
        return message;
    }

    @Override
    public String getMessage() {
        return message.getString();
    }
}
