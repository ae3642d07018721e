// Stand-in for Minecraft's ClientboundSystemChatPacket: a system message for the chat.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSystemChatPacket(Component content) {
}
