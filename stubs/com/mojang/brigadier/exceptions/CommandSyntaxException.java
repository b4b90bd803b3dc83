/* Stand-in for Brigadier's CommandSyntaxException (stubs/, not the library). */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
