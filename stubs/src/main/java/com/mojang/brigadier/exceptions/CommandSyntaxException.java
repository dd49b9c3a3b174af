// Stand-in for com.mojang (not served by any registry): only what quasium calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final int CONTEXT_AMOUNT = 10;
    private static final CommandExceptionType PLAIN = new SimpleCommandExceptionType(new LiteralMessage("error"));
    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        // Suppression and stack traces are always off here, while Brigadier turns both on unless
        // its static stack-trace switch is cleared.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = null;
        this.cursor = -1;
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public static CommandSyntaxException error(String message, ImmutableStringReader reader) {
        return new CommandSyntaxException(PLAIN, new LiteralMessage(message), reader.getString(), reader.getCursor());
    }

    @Override
    public String getMessage() {
        String text = message.getString();
        String context = getContext();
        return context != null ? text + " at position " + cursor + ": " + context : text;
    }

    public Message getRawMessage() {
        return message;
    }

    public String getContext() {
        if (input == null || cursor < 0) return null;
        StringBuilder out = new StringBuilder();
        int at = Math.min(input.length(), cursor);
        if (at > CONTEXT_AMOUNT) out.append("...");
        out.append(input, Math.max(0, at - CONTEXT_AMOUNT), at);
        out.append("<--[HERE]");
        return out.toString();
    }

    public CommandExceptionType getType() {
        return type;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
