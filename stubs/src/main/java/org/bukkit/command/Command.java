// Stand-in for the Bukkit server API: a command the server knows.
package org.bukkit.command;

public class Command {
}
